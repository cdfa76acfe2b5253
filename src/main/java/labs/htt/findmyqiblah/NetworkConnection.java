/*
 * Checks for an active network connection and, when none is reported, shows a caution dialog that
 * can't be dismissed by back press and whose OK button only closes it.
 */
package labs.htt.findmyqiblah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkConnection extends Activity {

	public void detectConnection(){
		
		if (!isNetworkAvailable()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.cautions_title);
			builder.setIcon(R.drawable.alert_dialog_icon);
			builder.setMessage(R.string.cautions);
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				
			});
			builder.show();
		}
		
	}
	// method just to check the connection
	private boolean isNetworkAvailable(){
		Log.d("FindMyQiblah","onResume");
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Any non-null active network counts as available; its connected state is not checked, so
		// a network that is still connecting also passes.
		return activeNetworkInfo != null;
	}
}

/*
 * Runs the qiblah screen by hosting a KiblahView and feeding it two inputs: the position from
 * network location updates and the heading from the orientation sensor, with a redraw on each
 * sensor reading. On first launch a caution dialog is shown, and its OK button stores an agreement
 * flag in shared preferences. Later launches, the relocate button and the refresh menu item go
 * straight to startApp. startApp checks connectivity, requests location updates, shows a spinner
 * and loads an ad banner. onLocationChanged then stores the coordinates, reverse-geocodes the
 * place name and dismisses the spinner.
 */
package labs.htt.findmyqiblah;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Find My Qiblah.
 */
public class QiblahMain extends SherlockActivity implements LocationListener, ShareActionProvider.OnShareTargetSelectedListener {
	private static final String TAG = "FindMyQiblah";
	private LocationManager locationManager;
	private ProgressDialog waitProcess;
	private SensorManager mSensorManager;
	private KiblahView kiblatView;
	protected File imgShare;
	/**
	 * Set from the geocoder result in onLocationChanged; while true, startApp skips a new location
	 * request, so relocate and refresh reset it first.
	 */
	private boolean isGotCurrentLocation = false;
	
	private static final int CAUTIONS_DIALOG = 1;
	/**
	 * Minimum time between network location updates, always passed together with a 50 metre
	 * minimum distance.
	 */
	private static final int REFRESH_INTERVAL = 1000; // 1 second (unit in millisecond)
	
	/*
	 * Check the dialog message
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only CAUTIONS_DIALOG is built here; any other id returns null.
		Dialog dialog = null;
		
		AlertDialog.Builder builder = null;
		
		switch(id){
			
		case CAUTIONS_DIALOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.cautions_title);
			builder.setIcon(R.drawable.alert_dialog_icon);
			builder.setMessage(R.string.cautions);
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Persisting isAgree makes onCreate skip this dialog and call startApp
					// directly on every later launch.
					SharedPreferences myPrefs = getSharedPreferences("FindMyQiblahPref", MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					prefsEditor.putBoolean("isAgree", true);
					prefsEditor.commit();
					startApp();					
				}
				
			});
			dialog = builder.create();
			break;
		
		}
				
		return dialog;
	}

	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The view is created before the layout is set and then appended to kiblatLayout, so it
		// draws inside that container over its background.
		kiblatView = new KiblahView(this);		
		setContentView(R.layout.main);
		getSupportActionBar().setDisplayShowTitleEnabled(false);		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);	
		LinearLayout layout = (LinearLayout) findViewById(R.id.kiblatLayout);
		layout.setBackgroundResource(R.drawable.bg2);
		layout.addView(kiblatView);
		
		SharedPreferences myPrefs = getSharedPreferences("FindMyQiblahPref", MODE_PRIVATE);
		boolean isAgree = myPrefs.getBoolean("isAgree", false);
				
		if (isAgree) { // show the cautions dialog message for the first time user.
			startApp();
		} else {
			showDialog(CAUTIONS_DIALOG);
		}
		
		Display display = getWindowManager().getDefaultDisplay();
		kiblatView.screenWidth = display.getWidth();
		kiblatView.screenHeight = display.getHeight();
				
        View relocateBtn = findViewById(R.id.relocateBtn);
        relocateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				// look up the current location again
				isGotCurrentLocation = false;
				startApp();
			
				
			}
		});	
	}
	

	/*
	 *  when the program is resumed! start the sensor for the calculation and degree for the view
	 *   
	 */
	@Override
	protected void onResume() {
		// Removes any leftover share image each time the activity comes back to the foreground.
		if (imgShare != null) {
			if (imgShare.exists()) {
				imgShare.delete();
			}
		}
						
		Log.d(TAG, "onResume");
		super.onResume();
		// Each orientation reading at the SENSOR_DELAY_UI rate reaches mListener, which redraws
		// the view.
		mSensorManager.registerListener(mListener, 
				SensorManager.SENSOR_ORIENTATION, 
				SensorManager.SENSOR_DELAY_UI);
	}
	
	// when the program is stopped.
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		// Stopping both sources means no sensor or location callbacks arrive while the activity is
		// hidden; onResume and onRestart restore them.
		mSensorManager.unregisterListener(mListener);
		locationManager.removeUpdates(this);
		super.onStop();
	}
	
	// when the program is restarted, resume the location updates that startApp() began
	@Override
	protected void onRestart() {
		super.onRestart();
		// waitProcess is only assigned in startApp after updates were requested, so a non-null
		// value means a lookup had started and updates are requested again.
		if (waitProcess != null) {
			locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, REFRESH_INTERVAL, 50, this);
		}
	}
	

	// create the menu here
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		MenuItem actionItemShare = menu.findItem(R.id.shareApp);
		// The provider keeps its chosen-target history in FindMyQiblah.xml and reports each
		// selection to onShareTargetSelected.
		ShareActionProvider actionProvider = (ShareActionProvider) actionItemShare.getActionProvider();
		actionProvider.setShareHistoryFileName("FindMyQiblah.xml");
		actionProvider.setOnShareTargetSelectedListener(this);
		actionProvider.setShareIntent(createShareApp());		
		return true;
	}
	
	// see the id when the menu is clicked
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Unknown ids return false so other handlers can take them; handled items fall through to
		// return true.
		switch (item.getItemId()) {
		case R.id.sendMail: 
				// The feedback mail goes through a chooser so the user picks the mail app; the
				// body text comes from the put_text resource.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String[] recipients = new String[]{ "feedback@example.com", "" };
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FindMyQiblah Feedback");					
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.put_text));
				emailIntent.setType("application/octet-stream");
				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_feedback)));
				break;
	
		// Clearing the flag first is what makes startApp request location again.
		case R.id.refreshLocation:
				isGotCurrentLocation = false;
				startApp();
				break;
	
		default:
				return false;
			
		}

		return true;
	}
	
	
	
	
	// builds the intent used to share the app
	private Intent createShareApp() {
	
			// A plain-text send intent carrying shareSocialMedStr, attached to the share provider
			// when the menu is built.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.shareSocialMedStr));
			return intent;
		
	}

	
	// check whether a network connection is available and show the matching layout
	
	private boolean detectConnection(){
		boolean hasData = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		LinearLayout kiblahLayout = (LinearLayout) findViewById(R.id.kiblatLayout);
		LinearLayout noLocationLayout = (LinearLayout) findViewById(R.id.noLocation);
		// With an active network the compass layout is shown and the no-location layout hidden;
		// with none the reverse happens and false is returned.
		if (activeNetworkInfo != null){
			noLocationLayout.setVisibility(View.GONE);
			kiblahLayout.setVisibility(View.VISIBLE);
			hasData = true;
			
		}else{
			noLocationLayout.setVisibility(View.VISIBLE);
			kiblahLayout.setVisibility(View.GONE);
			
		}
		
		return hasData;
		
	}
	
	private void startApp(){
		// reset the ad layout
		LinearLayout layout = (LinearLayout) findViewById(R.id.adsLayout);
		// Clearing adsLayout first keeps repeated calls from stacking banners, since loadAd adds a
		// new AdView each time.
		layout.removeAllViews();
		
		// With no network, or a location already found, only the ad area is cleared.
		if (detectConnection() && !isGotCurrentLocation){ // only when connected the layout will be visible by default. 
			// start the location updates
			if (locationManager != null) {
				// Removing this listener's earlier registration before requesting again leaves one
				// active request after repeated relocate taps.
				locationManager.removeUpdates(this);
			}
			locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, REFRESH_INTERVAL, 50, this);
			// show a progress dialog until the location is received
			waitProcess = new ProgressDialog(this);
			waitProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitProcess.setTitle("FindMyQiblah");			
			waitProcess.setMessage(getResources().getString(R.string.progressStr));															
			// The user may cancel the spinner; location updates keep running until onStop.
			waitProcess.setCancelable(true);
			waitProcess.show();
			
			// show the ad banner
			loadAd();

		}
		
	}
	
	// load the advertisement banner
	private void loadAd() {
		AdView adView = new AdView(QiblahMain.this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        LinearLayout layout = (LinearLayout)findViewById(R.id.adsLayout);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest();
        
     // Look to see if an ad is received.
        adView.setAdListener(new AdListener() {
			private LinearLayout adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
			
			public void onDismissScreen(Ad ad) {
			}
			
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
				Log.d("Ads", "Ad failed: " + ad.toString() + error.toString());
				
			}
			
			public void onLeaveApplication(Ad ad) {
				
			}
			
			public void onPresentScreen(Ad ad) {
			}
			
			public void onReceiveAd(Ad ad) {
				Log.d("Ads", "Ad received: " + ad.toString());
				// The banner container becomes visible only once an ad actually arrives.
				adsLayout.setVisibility(View.VISIBLE);
			}
			
		});
        adView.loadAd(adRequest);
	}
	
	// delete the shared image after sharing
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK return deletes the share image; other results leave it for onResume to
		// remove.
		if (resultCode == Activity.RESULT_OK) {
			if (imgShare.exists()) {
				imgShare.delete();
			}
		
		}

        super.onActivityResult(requestCode, resultCode, data);
    }
	

	/*
	 * LocationListener methods
	 */
	
	 /*
	  * after receive the signal, calculate the current latitude and longitude
	  * save into the variables.
	  * 
	  */
	public void onLocationChanged(Location loc) {
				
			 // Storing the coordinates makes currentLatitude non-zero, which is the condition
			 // KiblahView.onDraw waits for before drawing anything.
			 kiblatView.currentLatitude = loc.getLatitude();
			 kiblatView.currentLongitude = loc.getLongitude();
			 // The geocoder runs synchronously inside this callback; its success, not whether a
			 // locality was found, decides whether later startApp calls skip a new request.
			 isGotCurrentLocation = getLocs();
			 if (waitProcess != null && waitProcess.isShowing()) {
				 waitProcess.dismiss();
			 }
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
			
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	 /* Sensor event listener
	 * get the orientation of the phone 
	 * 
	 */
	private final SensorListener mListener = new SensorListener() {
	
		public void onSensorChanged(int sensor, float[] values) {
			// values[0] is the azimuth in degrees that KiblahView subtracts to rotate the north
			// marker and the qiblah arrow; invalidate schedules onDraw with it.
			kiblatView.orientationValues = values;
			if (kiblatView != null) {
				kiblatView.invalidate();
			}
		}
	
		public void onAccuracyChanged(int sensor, int accuracy) {
			
		}
	};

	/* 
	 *  get the latitude and longitude
	 *  then call the reverse geocoder
	 *  
	 */
	private boolean getLocs(){
		Geocoder geo = new Geocoder(this);
		try {
			// Up to five addresses are requested; the loop stops at the first with a locality and
			// takes its country too. An empty list leaves the previous name in place and still
			// returns true.
			List<Address> addressList = geo.getFromLocation(kiblatView.currentLatitude, kiblatView.currentLongitude, 5);
			boolean isFound = false;
			for (int i = 0; !isFound && i < addressList.size(); i++) {
				
				if (addressList.get(i).getLocality() != null) {
					isFound = true;
					kiblatView.currentLocation = addressList.get(i).getLocality();
					kiblatView.currentCountry = addressList.get(i).getCountryName();
					Log.d(TAG, kiblatView.currentLocation);
				}
			}
			return true;
		} catch (IOException e) {
			// An IOException returns false, so isGotCurrentLocation stays false and the next
			// relocate or refresh requests location again.
			Log.e(TAG, e.toString());
			return false;
		}
            	
	}
	
	// launch the selected share target
	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
		startActivity(intent);
		return true;
	}

}

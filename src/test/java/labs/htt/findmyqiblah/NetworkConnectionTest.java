/*
 * Calls NetworkConnection's detectConnection twice under Robolectric: with the default
 * connectivity shadow it expects no alert, and with the active network info cleared it expects an
 * alert carrying the cautions string.
 */
package labs.htt.findmyqiblah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionTest {

	@Test
	public void detectConnectionCautionsOnlyWhenOffline() {
		NetworkConnection activity = Robolectric.buildActivity(NetworkConnection.class).setup().get();
		activity.detectConnection();
		// Robolectric's connectivity shadow reports an active network by default, so no dialog
		// should appear yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.detectConnection();
		assertEquals(activity.getString(R.string.cautions), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}

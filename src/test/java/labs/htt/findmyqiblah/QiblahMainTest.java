package labs.htt.findmyqiblah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QiblahMainTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	private ActivityController<QiblahMain> launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<QiblahMain> controller = Robolectric.buildActivity(QiblahMain.class, launcher).setup();
		idle();
		return controller;
	}

	private QiblahMain launchAgreed() {
		agree();
		return launch().get();
	}

	private void agree() {
		context.getSharedPreferences("FindMyQiblahPref", Context.MODE_PRIVATE).edit().putBoolean("isAgree", true).commit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(locationManager).simulateLocation(location);
		idle();
	}

	private static KiblahView kiblahView(QiblahMain main) {
		return (KiblahView) ((LinearLayout) main.findViewById(R.id.kiblatLayout)).getChildAt(0);
	}

	@Test
	public void firstRunAsksForAgreementOnce() {
		launch();
		ShadowAlertDialog cautions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(context.getString(R.string.cautions), cautions.getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(context.getSharedPreferences("FindMyQiblahPref", Context.MODE_PRIVATE).getBoolean("isAgree", false));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		ShadowDialog.reset();
		launch();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void locationFixShowsCityAndClosesProgress() {
		QiblahMain main = launchAgreed();
		fix(3.15, 101.7);
		assertEquals("Kuala Lumpur", kiblahView(main).currentLocation);
		assertEquals("Malaysia", kiblahView(main).currentCountry);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

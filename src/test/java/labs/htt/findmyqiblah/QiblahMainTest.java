package labs.htt.findmyqiblah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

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

	private ActivityController<QiblahMain> launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<QiblahMain> controller = Robolectric.buildActivity(QiblahMain.class, launcher).setup();
		idle();
		return controller;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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
}

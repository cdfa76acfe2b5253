/*
 * Drives QiblahMain under Robolectric through first-run agreement, online and offline location
 * lookup, compass drawing, and its menu and share actions. Shared helpers launch from the launcher
 * intent, pre-store the agreement flag and feed network fixes. They drain the main looper after
 * each action, so posted work has run before assertions. Results are read back from the
 * system-manager shadows, the latest dialog and rendered pixels.
 */
package labs.htt.findmyqiblah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.view.ActionProviderWrapper;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QiblahMainTest {
	/**
	 * The tests rely on shadow state that is set or read through these application-context
	 * managers being the same state QiblahMain registers with and queries.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	private final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * setup() runs create, start and resume and makes the activity visible; the controller is
	 * returned so tests can drive later lifecycle steps.
	 */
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

	/**
	 * Robolectric's paused looper mode leaves posted work, such as dialogs and callbacks, queued
	 * until this runs it.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Delivers the fix through the shadow to listeners registered for NETWORK_PROVIDER, which is
	 * the provider lookingUp expects QiblahMain to listen on.
	 */
	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(locationManager).simulateLocation(location);
		idle();
	}

	/**
	 * A lookup counts as running only while the latest dialog is a showing ProgressDialog and
	 * QiblahMain itself is a network-provider listener.
	 */
	private boolean lookingUp(QiblahMain main) {
		Dialog progress = ShadowDialog.getLatestDialog();
		return progress instanceof ProgressDialog && progress.isShowing()
				&& shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(main);
	}

	private static KiblahView kiblahView(QiblahMain main) {
		return (KiblahView) ((LinearLayout) main.findViewById(R.id.kiblatLayout)).getChildAt(0);
	}

	private static boolean visible(QiblahMain main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Triggers the item through the window's options panel as a tap would; the result is false
	 * when no item handled the id.
	 */
	private static boolean clickMenu(QiblahMain main, int id) {
		boolean clicked = main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		idle();
		return clicked;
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

		// reset() forgets the earlier dialogs, so the second check cannot pass on the first
		// launch's ProgressDialog; with isAgree stored, no cautions alert comes before it.
		ShadowDialog.reset();
		launch();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void onlineLookupShowsCompassRequestsLocationAndLoadsAd() {
		QiblahMain main = launchAgreed();
		assertTrue(visible(main, R.id.kiblatLayout));
		assertFalse(visible(main, R.id.noLocation));
		assertTrue(lookingUp(main));
		// One child is expected even though the stub AdView's loadAd always reports NO_FILL, so
		// this checks that a view was placed, not that an ad was served.
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.adsLayout)).getChildCount());
	}

	@Test
	public void offlineShowsNoLocationUntilRelocated() {
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		shadowOf(connectivityManager).setActiveNetworkInfo(null);
		QiblahMain main = launchAgreed();
		assertTrue(visible(main, R.id.noLocation));
		assertFalse(visible(main, R.id.kiblatLayout));
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		shadowOf(connectivityManager).setActiveNetworkInfo(network);
		main.findViewById(R.id.relocateBtn).performClick();
		idle();
		assertTrue(visible(main, R.id.kiblatLayout));
		assertTrue(lookingUp(main));
	}

	@Test
	public void locationFixShowsCityAndClosesProgress() {
		QiblahMain main = launchAgreed();
		// The point 3.15, 101.7 lies nearest Kuala Lumpur in ShadowGeocoder's table, so the
		// nearest-first geocoder result names Kuala Lumpur, Malaysia.
		fix(3.15, 101.7);
		assertEquals("Kuala Lumpur", kiblahView(main).currentLocation);
		assertEquals("Malaysia", kiblahView(main).currentCountry);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void compassPointsQiblahArrowAtBearingLessHeading() {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensorManager).addSensor(orientation);
		agree();
		ActivityController<QiblahMain> controller = launch();
		fix(51.507, -0.128); // London: the Kaaba lies at a bearing of 119 degrees
		// Thirty identical readings with azimuth 30, timestamped 20 ms (20,000,000 ns) apart, keep
		// the drawn heading at 30 however many readings the activity takes in.
		for (int i = 1; i <= 30; i++) {
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(orientation).setValues(new float[] { 30, 0, 0 }).setTimestamp(i * 20000000L).build());
		}
		KiblahView view = kiblahView(controller.get());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The arrow should point at bearing minus heading: 119 − 30 = 89 degrees clockwise from
		// up. Sampling 60 px from the centre at (width/2, height/3) gives (int)(60·sin 89°) = 59
		// and (int)(60·cos 89°) = 1, so the pixel read is (x + 59, y − 1).
		double turn = Math.toRadians(119 - 30);
		int x = view.getWidth() / 2, y = view.getHeight() / 3;
		int qiblah = 0xFFCD5C5C;
		assertEquals(qiblah, bitmap.getPixel(x + (int) (60 * Math.sin(turn)), y - (int) (60 * Math.cos(turn))));
		// The mirror point (x − 59, y − 1) must not match, which fails an arrow turned by heading
		// minus bearing instead.
		assertNotEquals(qiblah, bitmap.getPixel(x - (int) (60 * Math.sin(turn)), y - (int) (60 * Math.cos(turn))));

		// Pausing and stopping must release both the sensor and location listeners, and restart()
		// must register the network listener again.
		controller.pause().stop();
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		controller.restart();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(controller.get()));
	}

	@Test
	public void refreshLocationMenuLooksUpAgain() {
		QiblahMain main = launchAgreed();
		fix(3.15, 101.7);
		assertTrue(clickMenu(main, R.id.refreshLocation));
		assertTrue(lookingUp(main));
	}

	@Test
	public void sendMailMenuOpensFeedbackChooser() {
		QiblahMain main = launchAgreed();
		assertTrue(clickMenu(main, R.id.sendMail));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(main.getString(R.string.send_feedback), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "feedback@example.com", "" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("FindMyQiblah Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.put_text), email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareAppStartsTheChosenTarget() {
		// A fake activity accepting ACTION_SEND of text/plain is registered before launch, so the
		// share provider has a target to offer.
		ComponentName target = new ComponentName("org.example.share", "org.example.share.ShareActivity");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(target);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(target, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
		QiblahMain main = launchAgreed();

		// The options menu built by the window has no public accessor. Reflection therefore calls
		// the framework window's internal getPanelState(FEATURE_OPTIONS_PANEL, false) and reads
		// its menu field; both names depend on framework internals.
		Object panel = ReflectionHelpers.callInstanceMethod(main.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		Menu menu = ReflectionHelpers.getField(panel, "menu");
		ActionProviderWrapper share = (ActionProviderWrapper) menu.findItem(R.id.shareApp).getActionProvider();
		assertTrue(share.unwrap() instanceof ShareActionProvider);
		// The provider fills a throwaway submenu with its targets; triggering item id 0 chooses a
		// target as a tap would, which starts the share intent.
		SubMenu targets = menu.addSubMenu("targets");
		share.onPrepareSubMenu(targets);
		targets.performIdentifierAction(0, 0);

		Intent shared = shadowOf(main).getNextStartedActivity();
		assertEquals(target, shared.getComponent());
		assertEquals("text/plain", shared.getType());
		assertEquals(main.getString(R.string.shareSocialMedStr), shared.getStringExtra(Intent.EXTRA_TEXT));
	}
}

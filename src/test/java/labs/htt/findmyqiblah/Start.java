/*
 * Makes no assertions. It relies on each Robolectric test starting with empty shared preferences,
 * so that the first-run alert is the dialog printed.
 */
package labs.htt.findmyqiblah;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: launches QiblahMain in Robolectric from its launcher intent,
 * prints the dialog that shows and saves the window to target/QiblahMain.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		QiblahMain main = Robolectric.buildActivity(QiblahMain.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
		// Drains work posted to the main looper during setup, so the dialog exists before the
		// latest one is read.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());

		// setup() made the activity visible, which lays out the decor view, so its width and
		// height are set before the bitmap is sized from them.
		View window = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/QiblahMain.png")) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

/*
 * Starts the TSP server at the host and port of url_tsp_local with the data in
 * stubs/tsp/tsp-data.json. It then builds LoginActivity, runs the main looper until idle, prints
 * the visible texts and saves the screen as a PNG. The server is stopped in finally, so a failed
 * start still frees its port. NATIVE graphics mode lets Robolectric draw real pixels into the
 * bitmap.
 */
package cn.sh.changxing.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.activity.LoginActivity;
import cn.sh.changxing.stub.tsp.TspServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app's start off-device: Robolectric is its host. Starts the TSP server stand-in (stubs/tsp) at
 * url_tsp_local, then MobileApplication and LoginActivity; prints the texts on screen and writes a
 * PNG of it to target/start-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TspServer server = new TspServer(RuntimeEnvironment.getApplication().getString(R.string.url_tsp_local),
				new File("stubs/tsp/tsp-data.json"));
		server.start();
		try {
			Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// Runs the tasks the activity posted during setup, so texts set by them are in place
			// before printing.
			shadowOf(getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getSimpleName() + " ==");
			printTexts(root);

			// Uses the decor view's size after layout; a width or height of 0 would make
			// createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-login.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field prints its hint in brackets, or (null) when it has no hint either.
			String text = tv.getText().length() > 0 ? tv.getText().toString() : "(" + tv.getHint() + ")";
			System.out.println(view.getClass().getSimpleName() + ": " + text);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}

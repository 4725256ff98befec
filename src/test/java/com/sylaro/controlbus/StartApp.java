package com.sylaro.controlbus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches MainActivityLiceo under Robolectric with the stand-in
 * servers running, logs in when -Dstart.user and -Dstart.pwd are given, and saves the screen it
 * reaches to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		App app = new App();
		try {
			String user = System.getProperty("start.user");
			Activity shown = user == null ? app.start() : app.login(user, System.getProperty("start.pwd", ""));
			save(shown, "target/start.png");
			System.out.println("Pantalla guardada en target/start.png");
		} finally {
			app.stop();
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void save(Activity a, String file) throws Exception {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}

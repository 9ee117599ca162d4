/*
 * Drives a full login by hand under Robolectric and saves both screens as PNG files. Through
 * TestSupport it starts the HcaBackend and the broker before any activity exists. It fills
 * LoginActivity's two fields, renders that screen and clicks login. It then waits for the intent
 * the login starts, builds MainActivity from that same intent and renders it too.
 */
package com.telvator.hca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.telvator.hca.activity.LoginActivity;
import com.telvator.hca.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric hosts the app with the back-end stand-in and mosquitto
 * running, launches LoginActivity, logs in as demo and writes both screens to PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startBackend();
		TestSupport.startBroker();
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.lgoin_account)).setText("demo");
		((EditText) login.findViewById(R.id.login_password)).setText("demo123");
		draw(login, "target/screen-login.png");
		login.findViewById(R.id.login).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
		// line can still take it. waitFor idles the main looper between checks, for up to about
		// ten seconds.
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The intent carries whatever extras the login put on it, so MainActivity starts as it
		// would after a real login.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> !main.isFinishing());
		draw(main, "target/screen-main.png");
		System.out.println("Screens written to target/screen-login.png and target/screen-main.png");
	}

	/**
	 * Measures and lays out the decor view at exactly 480 by 800 pixels before drawing; without
	 * that the tree has no size and the bitmap stays blank. The bitmap matches that size, and the
	 * native graphics mode on the class is what makes the drawn pixels real. PNG is lossless, so
	 * the quality value 100 does not change the output.
	 */
	private static void draw(Activity activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

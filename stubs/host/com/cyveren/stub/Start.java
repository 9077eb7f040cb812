/*
 * The start: Robolectric stands in for the Android host. It starts the stub server, grants the
 * phone permission as an install would, launches the app's launcher activity as the launcher does,
 * hands each activity the app starts to the host, and shows what the user sees on Home: the texts
 * of its tabs and tiles on standard output, and the window as target/home.png.
 * Run: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.cyveren.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = launch(intent);
		// the splash opens Home within 8 s; the host then starts what it asked for
		for (int i = 0; i < 100 && (intent = shadowOf(activity).getNextStartedActivity()) == null; i++)
			run(100);
		// Only the first activity the splash starts is launched. The splash is neither paused nor
		// finished, and later startActivity calls are not followed, whereas on a device each call
		// starts its activity.
		activity = launch(intent);
		run(2000);
		View window = activity.getWindow().getDecorView();
		System.out.println(activity.getClass().getSimpleName() + ":");
		print(window);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/home.png");
	}

	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Lets the main thread run while the app's requests come back. */
	private static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}

/*
 * Gives the Robolectric screen tests a shared setup and view helpers. Before each test the stub
 * server starts and the phone-state permission is granted. Tests then open an activity with start,
 * drive it by pumping the main looper through waitFor or pump, and read its screen with find and
 * texts or the intents it launched with next. The helpers are static so other test classes and
 * lambdas can call them without an instance.
 */
package com.cyveren.recipetv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveren.stub.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the screen tests: the stub server runs, the phone permission is granted as at install,
 * and the main looper is pumped while the app's background requests come back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class AppTest {

	@Before
	public void startServer() {
		StubServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Runs the main looper, with real time passing for the background threads, until done or 10 s. */
	public static boolean waitFor(BooleanSupplier done) {
		// 200 rounds of 50 ms make the 10 s limit. The condition is checked before each pump, so a
		// condition that is already true costs no waiting.
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean())
				return true;
			pump(50);
		}
		// One last check after the final pump, so a result that arrives in the last round still
		// counts.
		return done.getAsBoolean();
	}

	public static void pump(long ms) {
		try {
			// The real sleep gives background threads time to work. The idle that follows then
			// runs the callbacks they posted to the main looper, with the paused clock advanced by
			// the same amount so that delayed posts come due.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup drives the activity through create, start, post-create, resume and visible before
		// it is returned.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The activity that the given one started last, or null. */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The first TextView under the view that shows the text, or null. */
	public static View find(View v, String text) {
		// Depth-first search that tests the view itself before its children, so an outer label
		// matches ahead of deeper text. The match is on the whole text, exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Texts of the visible TextViews under the view, in tree order. */
	public static ArrayList<String> texts(View v) {
		ArrayList<String> out = new ArrayList<String>();
		// A view that is not visible hides its whole subtree, so nothing under it is listed.
		// TextViews with empty text are skipped too.
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}

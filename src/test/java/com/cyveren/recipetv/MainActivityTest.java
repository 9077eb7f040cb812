/*
 * Starts the splash screen and checks that it swallows Back, stores an activation serial and loads
 * the recommend data, then after a delay opens Home and finishes itself.
 */
package com.cyveren.recipetv;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import com.cyveren.lib.util.SharePersistent;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void splashActivatesLoadsAndOpensHome() {
		MainActivity a = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		// Back returns true, so the splash consumes it instead of closing.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(waitFor(() -> App.recommendBean != null && SharePersistent.getInstance().getPerference(a, "active_sn") != null));
		assertTrue(App.recommendBean.menus.size() >= 5);
		// The extra two seconds let the delayed move to Home run.
		pump(2000);
		assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}

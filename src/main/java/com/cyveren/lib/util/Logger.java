/*
 * Static wrappers over android.util.Log. e logs only when DEBUG is true, while both w methods
 * always log.
 */
package com.cyveren.lib.util;

import android.util.Log;

import com.cyveren.recipetv.BuildConfig;

/**
 * The app's one log channel, tag "cyveren". Debug builds log everything; release builds only
 * warnings.
 */
public class Logger {
	public static final boolean DEBUG = BuildConfig.DEBUG;

	private static final String TAG = "cyveren";

	public static void e(String msg) {
		if (DEBUG)
			Log.e(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void w(Throwable t) {
		Log.w(TAG, t);
	}
}

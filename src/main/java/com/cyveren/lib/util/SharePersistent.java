/*
 * Eager singleton with no state of its own. Every call opens the same private preferences file
 * through the given Context, so any Context of the app sees the same values.
 */
package com.cyveren.lib.util;

import android.content.Context;

/**
 * Small string settings kept in the shared preferences file "share_persistent".
 */
public class SharePersistent {
	private static final String NAME = "share_persistent";
	private static final SharePersistent instance = new SharePersistent();

	public static SharePersistent getInstance() {
		return instance;
	}

	/**
	 * The stored value, or null when none is stored.
	 */
	public String getPerference(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public void savePerference(Context context, String key, String value) {
		// commit writes synchronously and blocks the caller until the file is saved; its boolean
		// result is ignored.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}

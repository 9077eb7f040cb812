/*
 * Provides one shared UserInfo whose userid every caller reads.
 */
package com.cyveren.user;

import android.content.Context;

/**
 * The signed-in user. This app has no sign-in, so userid stays empty and requests send an empty
 * user_id.
 */
public class UserInfo {

	private static UserInfo instance;

	public String userid = "";

	/**
	 * The context isn't used; the first call creates the instance.
	 */
	public static synchronized UserInfo getInstance(Context context) {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}
}

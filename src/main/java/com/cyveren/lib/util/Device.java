/*
 * Process-wide singleton that reaches telephony and display info through the application context.
 * The first getInstance call creates it; the context passed in later calls is ignored.
 */
package com.cyveren.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class Device {
	private static Device instance;
	private Context context;

	private Device(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized, so two threads racing on the first call still create only one instance.
	 */
	public static synchronized Device getInstance(Context context) {
		if (instance == null)
			instance = new Device(context);
		return instance;
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}
}

/*
 * Holds one app-wide font scale, created from the first context passed in.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;

/**
 * The screen's font scale: pixels per sp (the display's scaledDensity), read once.
 */
public class DisplayParams {

	private static DisplayParams instance;

	public float fontScale;

	private DisplayParams(Context context) {
		fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Later calls return the first instance, whatever context they pass.
	 */
	public static synchronized DisplayParams getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayParams(context);
		}
		return instance;
	}
}

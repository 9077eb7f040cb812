/*
 * Converts sp to pixels at a given font scale; adding 0.5 before truncating rounds to the nearest
 * pixel.
 */
package com.cyveren.recipetv.widget;

public class DisplayUtil {

	/**
	 * sp to pixels, rounded: 20 sp at a font scale of 1.5 gives 30 px.
	 */
	public static int sp2px(int sp, float fontScale) {
		return (int) (sp * fontScale + 0.5f);
	}
}

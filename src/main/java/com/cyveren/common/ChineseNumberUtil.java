/*
 * Converts small non-negative ints to Chinese numerals by indexing the DIGITS table with each
 * decimal digit.
 */
package com.cyveren.common;

public class ChineseNumberUtil {

	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/**
	 * 0 to 99 in Chinese numerals: 1 gives 一, 10 gives 十, 11 gives 十一, 20 gives 二十, 35 gives 三十五.
	 */
	public static String toCNString(int number) {
		if (number < 10) {
			return DIGITS[number];
		}
		// From 10 to 19 the tens digit is left out, so 14 gives 十四. From 20 up it is kept, so 47
		// gives 四十七.
		String tens = (number < 20 ? "" : DIGITS[number / 10]) + "十";
		return number % 10 == 0 ? tens : tens + DIGITS[number % 10];
	}
}

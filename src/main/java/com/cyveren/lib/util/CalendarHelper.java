/*
 * Formats a Calendar as text in the calendar's own time zone.
 */
package com.cyveren.lib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarHelper {

	/**
	 * For example "2014-03-09 17:05:00".
	 */
	public static String getCalendarFormatString(Calendar calendar) {
		// Locale.US keeps the digits ASCII whatever the device language. A new format on each call
		// means no SimpleDateFormat is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}
}

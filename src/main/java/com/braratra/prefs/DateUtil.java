package com.braratra.prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date utils
 * 
 */
public class DateUtil {
	/**
	 * Returns the current date and time in the form of
	 * {@link DateFormatType#yyyymmddhh24miss}, e.g. 20261212193000
	 */
	public static String getCurrentDate() {
		// Locale.US keeps the digits ASCII whatever the device locale; HH is the 24-hour clock,
		// e.g. 19 for 7 pm.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}
}

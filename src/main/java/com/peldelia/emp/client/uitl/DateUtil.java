/*
 * Formats Date values with fixed patterns, using the default locale and time zone.
 */
package com.peldelia.emp.client.uitl;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** yyyy-MM-dd */
	public static String getDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/** HH:mm:ss */
	public static String getTime(Date date) {
		return format(date, "HH:mm:ss");
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getSysTime() {
		return DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
	}

	public static String DateToString(Date date, DateStyle style) {
		return format(date, style.getValue());
	}

	private static String format(Date date, String pattern) {
		// A new formatter is built for each call because SimpleDateFormat is not thread-safe, so
		// no instance is shared between threads.
		return new SimpleDateFormat(pattern).format(date);
	}
}

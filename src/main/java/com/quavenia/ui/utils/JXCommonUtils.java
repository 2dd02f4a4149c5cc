/*
 * Formats a message timestamp relative to the device clock, using the default locale and time
 * zone.
 */
package com.quavenia.ui.utils;

import android.content.Context;

import com.quavenia.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JXCommonUtils {

	/**
	 * 会话时间：一分钟内为“刚刚”，今天为 HH:mm，昨天为“昨天 HH:mm”，今年为 MM-dd HH:mm，更早为 yyyy-MM-dd；0 为空
	 */
	public static String readableTimeDifferenceFull(Context context, long time) {
		if (time <= 0) {
			return "";
		}
		long now = System.currentTimeMillis();
		// Also true for times in the future, whose difference is negative.
		if (now - time < 60 * 1000L) {
			return context.getString(R.string.jx_just_now);
		}
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long today = day.getTimeInMillis();
		Date date = new Date(time);
		String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		// The calendar now holds today's 00:00; at 10:00, for example, 08:15 today gives "08:15"
		// and 23:30 yesterday falls through.
		if (time >= today) {
			return hm;
		}
		if (time >= today - 24 * 3600 * 1000L) {
			return context.getString(R.string.jx_yesterday) + " " + hm;
		}
		// Moves the same midnight calendar to January 1 of this year, 00:00, the limit between the
		// two longer formats.
		day.set(Calendar.DAY_OF_YEAR, 1);
		String pattern = time >= day.getTimeInMillis() ? "MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}

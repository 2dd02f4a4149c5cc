/*
 * Converts a Gregorian date to a lunar day label with ICU's ChineseCalendar. The only state is
 * three lookup tables indexed by lunar month, units digit and tens digit.
 */
package com.peldelia.emp.client.core.calendar;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/**
 * 公历日期转农历文字（初一、廿三……；isday 为 false 时初一显示月份，如“正月”“闰四月”）
 */
public class LunarCalendar {

	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	private static final String[] TENS = { "初", "十", "廿", "三" };

	/** month 为 1 到 12，0 表示上一年十二月，13 表示下一年一月 */
	public String getLunarDate(int year, int month, int day, boolean isday) {
		// Months 0 and 13 roll into the neighbouring year so that cells just outside the shown
		// month still resolve.
		if (month == 0) {
			year--;
			month = 12;
		} else if (month == 13) {
			year++;
			month = 1;
		}
		ChineseCalendar cc = new ChineseCalendar();
		// GregorianCalendar months are zero-based, hence month - 1.
		cc.setTime(new GregorianCalendar(year, month - 1, day).getTime());
		int lunarDay = cc.get(ChineseCalendar.DAY_OF_MONTH);
		if (!isday && lunarDay == 1) {
			// ChineseCalendar.MONTH is zero-based, so index 0 gives 正.
			return (cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + MONTHS[cc.get(ChineseCalendar.MONTH)] + "月";
		}
		// The general rule would give 十十 for day 10 (TENS[1] + NUMBERS[9]), so days 10, 20 and 30
		// are special-cased.
		if (lunarDay == 10) {
			return "初十";
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay == 30) {
			return "三十";
		}
		// For day 23, TENS[2] 廿 + NUMBERS[2] 三 gives 廿三. For day 5, TENS[0] 初 + NUMBERS[4] gives
		// 初五.
		return TENS[lunarDay / 10] + NUMBERS[(lunarDay - 1) % 10];
	}
}

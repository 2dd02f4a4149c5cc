/*
 * Gregorian arithmetic for laying out a month grid whose weeks start on Sunday.
 */
package com.peldelia.emp.client.core.calendar;

import java.util.Calendar;

/**
 * 公历计算：闰年、每月天数、每月一号是星期几、日历第一格的日期
 */
public class SpecialCalendar {

	public boolean isLeapYear(int year) {
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}

	/** month 为 1 到 12，0 表示上一年十二月，13 表示下一年一月 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		// Months 0 and 13 fall through to the default, giving 31 days for December and January.
		switch (month) {
		case 2:
			return isLeapyear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/** 某月一号是星期几，0 为星期日 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** 日历第一格显示的日期：一号是星期日时为 1，否则为上个月末的某天 */
	public int getFirstDayOfCalendar(int year, int month) {
		int dayOfWeek = getWeekdayOfMonth(year, month);
		if (dayOfWeek == 0) {
			return 1;
		}
		boolean leap = isLeapYear(month == 1 ? year - 1 : year);
		// For March 2024, the 1st is a Friday (5) and leap February has 29 days, so the first cell
		// is 29 - 5 + 1 = 25.
		return getDaysOfMonth(leap, month - 1) - dayOfWeek + 1;
	}
}

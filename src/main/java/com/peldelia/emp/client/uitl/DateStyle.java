/*
 * Two SimpleDateFormat patterns: one numeric with seconds, and one with Chinese year/month/day
 * markers down to minutes.
 */
package com.peldelia.emp.client.uitl;

public enum DateStyle {

	YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
	YYYY_MM_DD_HH_MM_CN("yyyy年MM月dd日 HH:mm");

	private final String value;

	DateStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

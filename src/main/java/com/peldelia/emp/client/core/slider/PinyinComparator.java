/*
 * Orders JSON items by comparing their _sortLetter strings, except that "#" sorts after every
 * other value; equal strings compare as 0.
 */
package com.peldelia.emp.client.core.slider;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

/**
 * 按 _sortLetter 排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<JSONObject> {

	@Override
	public int compare(JSONObject o1, JSONObject o2) {
		String a = o1.getString("_sortLetter");
		String b = o2.getString("_sortLetter");
		if (a.equals(b)) {
			return 0;
		}
		if ("#".equals(a)) {
			return 1;
		}
		if ("#".equals(b)) {
			return -1;
		}
		return a.compareTo(b);
	}
}

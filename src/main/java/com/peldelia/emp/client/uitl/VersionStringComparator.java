package com.peldelia.emp.client.uitl;

import java.util.Comparator;

/**
 * 按点分的各段数字比较版本号（1.10 > 1.9），前者大返回 1，相等 0，小 -1
 */
public class VersionStringComparator implements Comparator<String> {

	@Override
	public int compare(String v1, String v2) {
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		// Missing segments count as 0, so 1.0 equals 1. A segment that is not a number, as in
		// 1.0-beta, throws NumberFormatException.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}
}

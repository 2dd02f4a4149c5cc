/*
 * Converts Chinese characters to the first letter of their pinyin through a single shared
 * instance. Each character is encoded as GB2312, turned into an area/position number, and matched
 * against consecutive ranges in AREA_CODES. Characters that match no range are returned as they
 * were.
 */
package com.peldelia.emp.client.core.slider;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母：按 GB2312 一级汉字（按拼音排序）的区位码区间查出每个汉字拼音的首字母，
 * 其它字符原样保留。用于列表按字母分组排序。
 */
public class CharacterParser {

	/**
	 * Ascending range starts. Range i runs from AREA_CODES[i] up to, but not including,
	 * AREA_CODES[i + 1], and maps to LETTERS.charAt(i).
	 */
	private static final int[] AREA_CODES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
			3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * Holds 23 letters, one fewer than the 24 range starts, so AREA_CODES[i + 1] is always in
	 * bounds in the loop below.
	 */
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	/** 每个汉字换成其拼音首字母（小写），二级汉字和其它字符不变 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			// ASCII characters are kept as they are, with no case change; only non-ASCII
			// characters go through the lookup.
			sb.append(c < 128 ? c : firstLetter(c));
		}
		return sb.toString();
	}

	private char firstLetter(char c) {
		byte[] b = String.valueOf(c).getBytes(GB2312);
		if (b.length == 2) {
			// Takes 160 from each byte to get row*100+column. Example: bytes 0xB0, 0xA1 give
			// (176-160)*100 + (161-160) = 1601.
			int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= AREA_CODES[i] && code < AREA_CODES[i + 1]) {
					return LETTERS.charAt(i);
				}
			}
		}
		return c;
	}
}

/*
 * Marks which char codes can begin a sensitive word, one bit per code, in a BitSet sized to hold
 * every char value.
 */
package com.quavenia.im.chat.common.filter;

import java.io.Serializable;
import java.util.BitSet;

/**
 * 敏感词首字索引，记录可作为敏感词首字的字符
 */
public final class CharIndex implements Serializable {
	/** 以字符编码为下标的标记位 */
	private final BitSet chars = new BitSet(Character.MAX_VALUE + 1);

	public final boolean contains(int charCode) {
		return chars.get(charCode);
	}

	public final void add(int charCode) {
		chars.set(charCode);
	}
}

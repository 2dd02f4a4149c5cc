/*
 * Wraps the text in a SpannableString unchanged, so callers get a Spannable without any image
 * spans.
 */
package com.quavenia.ui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class JXSmileUtils {

	/**
	 * 表情文字转为图片；没有表情图片，原样返回
	 */
	public static Spannable getSmiledText(Context context, String text) {
		return new SpannableString(text);
	}
}

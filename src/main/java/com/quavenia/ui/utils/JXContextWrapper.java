/*
 * Gives a context whose resources load for a chosen locale, copying the current configuration
 * first so only the locale differs; JXBaseActivity uses it at attach time.
 */
package com.quavenia.ui.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class JXContextWrapper {

	/**
	 * 返回使用该语言的 Context；locale 为 null 时原样返回
	 */
	public static Context wrap(Context context, Locale locale) {
		if (locale == null) {
			return context;
		}
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		return context.createConfigurationContext(config);
	}
}

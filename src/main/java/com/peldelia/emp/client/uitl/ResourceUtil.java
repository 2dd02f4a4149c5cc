/*
 * Looks up resource ids at runtime by name and type in the app's own package.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;

/**
 * 按名称取资源 id，没有时为 0
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// This is a name lookup, not an R constant, so a misspelled name is not caught at build
		// time; it gives 0 and only fails where the id is used.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

/*
 * Two static helpers: one reads an Activity's screen density in dpi, the other forwards an exit
 * request to BaseActivity.exit.
 */
package com.peldelia.emp.client.uitl;

import android.app.Activity;

import com.peldelia.emp.client.core.BaseActivity;

public class Act {

	/** 屏幕密度 dpi */
	public static int getScreenDPI(Activity activity) {
		return activity.getResources().getDisplayMetrics().densityDpi;
	}

	/** 退出程序：BaseActivity.exit（再按一次退出） */
	public static void exit(BaseActivity activity) {
		activity.exit();
	}
}

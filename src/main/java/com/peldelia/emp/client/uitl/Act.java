package com.peldelia.emp.client.uitl;

import android.app.Activity;

import com.peldelia.emp.client.core.BaseActivity;

public class Act {

	/** 屏幕密度 dpi */
	public static int getScreenDPI(Activity activity) {
		return activity.getResources().getDisplayMetrics().densityDpi;
	}

	/** 退出程序：页面交给 BaseActivity.exit（再按一次退出），其它 Activity 直接结束 */
	public static void exit(Activity activity) {
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).exit();
		} else {
			activity.finish();
		}
	}
}

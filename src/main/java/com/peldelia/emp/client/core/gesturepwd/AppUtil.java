/*
 * Looks up an installed package's display label, returning null when the package is not installed.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/** 已安装程序的名称（应用标签），没有该程序时为 null */
	public static String getProgramNameByPackageName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

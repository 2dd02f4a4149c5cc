/*
 * Has an empty onReceive and two static helpers: one checks whether the device maker is Xiaomi,
 * the other checks whether this app's process is in the foreground.
 */
package com.peldelia.emp.client.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

/**
 * 小米推送的接收器，收到的广播不做处理。
 */
public class XiaomiPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/** 小米设备才使用小米推送 */
	public static boolean canUserMiPush() {
		// Case-insensitive, so both "Xiaomi" and "XIAOMI" match.
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** 本应用是否在前台 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which yields false.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				// Matches only the process whose name equals the package name, so secondary
				// processes named like "package:suffix" are not counted.
				if (p.processName.equals(context.getPackageName())
						&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
}

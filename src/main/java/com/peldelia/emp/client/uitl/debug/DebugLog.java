package com.peldelia.emp.client.uitl.debug;

import com.peldelia.emp.client.debug.Log;

/**
 * 调试计时：每个时间点记下距上一个时间点的毫秒数，println 结束一轮
 */
public class DebugLog {

	private static final String TAG = "timestamp";
	private static long last;

	public static void timestamp(String msg) {
		long now = System.currentTimeMillis();
		if (Log.isDebug()) {
			// The first stamp after startup or println logs +0ms. last is updated even while debug
			// logging is off, so intervals stay right when it turns on.
			Log.d(TAG, msg + " +" + (last == 0 ? 0 : now - last) + "ms");
		}
		last = now;
	}

	public static void println() {
		last = 0;
	}
}

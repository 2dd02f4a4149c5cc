/*
 * Routes debug messages to debug.Log at debug level under a fixed tag, writing the full stack
 * trace for throwables and String.valueOf text for anything else.
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

/**
 * 调试日志，交给 debug.Log 的 debug 级别
 */
public class Log4j {

	private static final String TAG = "Log4j";

	/** 字符串或异常（记录堆栈） */
	public static void debug(Object msg) {
		debug(TAG, msg instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}

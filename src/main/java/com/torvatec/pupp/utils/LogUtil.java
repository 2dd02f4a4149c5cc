/*
 * Wraps android.util.Log behind one shared instance whose methods each forward a message under the
 * fixed tag only while the private DEBUG flag is true; with the flag set to false here, every call
 * is dropped.
 */
package com.torvatec.pupp.utils;

import android.util.Log;

public class LogUtil {
	private static boolean DEBUG = false;
	
	private static String TAG = "PUPPPay";
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static LogUtil logUtil = new LogUtil();
	
	private LogUtil() {
		
	}
	
	public static LogUtil getInstance() {
		return logUtil;
	}
	
	public void e(String msg) {
		if (DEBUG) {
			Log.e(TAG, msg);
		}
	}
	
	public void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}
	
	public void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}
	
	public void v(String msg) {
		if (DEBUG) {
			Log.v(TAG, msg);
		}
	}
	
	public void w(String msg) {
		if (DEBUG) {
			Log.w(TAG, msg);
		}
	}
	
}

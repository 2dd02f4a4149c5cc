/*
 * Becomes the process's default handler for uncaught exceptions. It logs the thread name and stack
 * trace, then passes the exception on to the handler that was in place before init.
 */
package com.peldelia.emp.client.uitl;

import android.app.Application;
import android.content.Context;

import com.peldelia.emp.client.debug.Log;

/**
 * 未捕获异常：堆栈记入 debug.Log（调试时上传到调试服务器）后交回系统原来的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, Application application) {
		// The previous handler is saved before being replaced, so it can still be called
		// afterwards.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
		// Forwarding keeps the platform's normal crash handling running after the log entry is
		// written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

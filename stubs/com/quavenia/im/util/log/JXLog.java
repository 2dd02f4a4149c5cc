// Stand-in for the chat SDK (no server here): SDK log, written only in debug mode.
package com.quavenia.im.util.log;

import android.util.Log;

import com.quavenia.im.chat.manager.JXImManager;

public class JXLog {
	public enum Module {
		mcs
	}

	public static void d(String msg) {
		if (JXImManager.getInstance().isDebugMode()) {
			Log.d("JXIM", msg);
		}
	}

	public static void d(Module module, String tag, String method, String msg) {
		d("[" + module + "][" + tag + "." + method + "] " + msg);
	}
}

/*
 * Logs failed channel requests under the push service tag; extra is not used.
 */
package com.peldelia.emp.client.core.component.progress;

import com.peldelia.emp.client.debug.Log;

/**
 * 通道请求的进度监听，失败时记录日志
 */
public class ProgressListener {

	public void pushFailure(String code, String msg, Object extra) {
		Log.e("PELDELIA_PUSH_SERVICE", "请求失败:" + code + "," + msg);
	}
}

/*
 * Callbacks that DownFile posts on the main thread: loading for progress, then at most one result.
 */
package com.peldelia.emp.client.core.component.downfile;

import java.io.File;

/**
 * 下载进度和结果的回调（在主线程调用）
 */
public interface DownFileProcess {

	void onSuccess(File file);

	/** errorNo 为 HTTP 状态码，连接或读写出错时为 -1 */
	void onFailure(int errorNo, String strMsg);

	void loading(int totalSize, int currentSize);
}

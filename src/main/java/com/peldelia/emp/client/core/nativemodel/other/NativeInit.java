/*
 * Starts the app update on a new background thread, so the download and install work in
 * AppUpdateManager.doUpdate stays off the calling thread. Each update() call starts its own
 * thread.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import com.peldelia.emp.client.application.update.AppUpdateManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;

/**
 * 应用更新：update()在后台线程执行AppUpdateManager.doUpdate，下载安装可更新的应用和补丁，
 * 结果回调onSuccess(文件名)/onFailure
 */
public class NativeInit extends BaseOtherNative {

	private static final long serialVersionUID = 1L;

	public NativeInit(BaseActivity context) {
		super(context);
	}

	public void update() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppUpdateManager.doUpdate(NativeInit.this);
			}
		}).start();
	}
}

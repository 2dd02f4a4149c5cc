/*
 * Keeps a map from save path to the running DownFile, with at most one task per path. Script calls
 * add or remove entries. Each finished download sends a broadcast limited to this package, and the
 * registered receiver removes that path from the map. A single instance is built by the first
 * getInstance call, using that activity as its context for broadcasts. Later calls return the same
 * instance until setNULL.
 */
package com.peldelia.emp.client.core.component.downfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.peldelia.emp.client.core.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面脚本按保存路径管理的下载（EmpBridge 的 reStartDownFile/pauseDownFile/deleteDownFile）。
 * 每个下载结束（成功或失败）时发出回执广播，fileReceiptBroadCast 收到后把它从下载表中去掉。
 * 首次使用时登记为页面的 functions["downfile"]，页面销毁时注销广播并 setNULL。
 */
public class DownFileManagerBridge {

	/**
	 * The download receipt broadcast carries the finished save path in the "path" extra.
	 */
	private static final String ACTION_RECEIPT = "com.peldelia.emp.client.downFileReceipt";
	private static DownFileManagerBridge instance;

	private Context context;
	private Map<String, DownFile> tasks = new HashMap<String, DownFile>();

	public BroadcastReceiver fileReceiptBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			tasks.remove(intent.getStringExtra("path"));
		}
	};

	private DownFileManagerBridge(Context context) {
		this.context = context;
	}

	/**
	 * The receiver is registered and the instance is stored in the page's functions only when the
	 * instance is created. After setNULL, the next call creates and registers a new one.
	 */
	public static DownFileManagerBridge getInstance(BaseActivity context) {
		if (instance == null) {
			instance = new DownFileManagerBridge(context);
			context.registerReceiver(instance.fileReceiptBroadCast, new IntentFilter(ACTION_RECEIPT));
			context.getFunctions().put("downfile", instance);
		}
		return instance;
	}

	public static void setNULL() {
		instance = null;
	}

	/** 下载 url 到 toPath，已有部分时续传 */
	public void reStartDownFile(final String toPath, String url) {
		// Any task already on this path is stopped and dropped first, so two threads never write
		// the same file from this bridge.
		pauseDonwFile(toPath);
		DownFile downFile = new DownFile(context, url, toPath, new DownFileProcess() {
			@Override
			public void onSuccess(File file) {
				receipt(toPath);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				receipt(toPath);
			}

			@Override
			public void loading(int totalSize, int currentSize) {
			}
		});
		tasks.put(toPath, downFile);
		// reStart appends to any partial file already at toPath, so a pause followed by this call
		// continues where it stopped.
		downFile.reStart();
	}

	public void pauseDonwFile(String toPath) {
		// Removing the task (rather than only stopping it) means a paused path has no entry until
		// reStartDownFile adds one again.
		DownFile downFile = tasks.remove(toPath);
		if (downFile != null) {
			downFile.stop();
		}
	}

	public void deleteDownFile(String toPath) {
		pauseDonwFile(toPath);
		// The partial or finished file is deleted after its task is stopped.
		new File(toPath).delete();
	}

	private void receipt(String toPath) {
		Intent intent = new Intent(ACTION_RECEIPT);
		// Setting the package keeps the receipt inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("path", toPath);
		context.sendBroadcast(intent);
	}
}

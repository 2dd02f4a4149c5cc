/*
 * Bridges a page's barcode-scan request to the native capture screen and reports the result back
 * as an event. startNewBarCodeScanner checks camera permission on Android M and later. If it is
 * missing, it asks for camera and external storage access and goes on only once the first
 * requested permission is granted. dostartNewBarCodeScanner then registers a receiver for the
 * scanner-result broadcast and opens CaptureActivity. The receiver turns that broadcast into a
 * success or failure callback through EventManager, then unregisters itself and clears the shared
 * field.
 */
package com.peldelia.emp.client.core.nativeAbility.newZXing;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.nativeAbility.newZXing.activity.CaptureActivity;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.result.ResultUtil;

/**
 * 
 * Title: newBarScanner
 * 
 * Description：新版条形码扫描器
 */
public class newBarScanner extends BaseBridge {

	/**
	 * Non-null only while a scan result is awaited; set in dostartNewBarCodeScanner and cleared in
	 * onReceive once a result arrives.
	 */
	private newBarCodeScannerResultBroadcastReceiver newBarCodeScannerReceiver;

	public newBarScanner(BaseActivity context) {
		super(context);
	}

	public newBarScanner() {
		
	}

	/** 页面不带参数调用时 */
	public String startNewBarCodeScanner() {
		return startNewBarCodeScanner(new JSONObject());
	}

	public String startNewBarCodeScanner(JSONObject json) {
		
		// The callback goes on only when the first result entry, the camera, is granted; a denial
		// sends no event at all.
		AbstractPermissionHandler pCallback = new AbstractPermissionHandler(721,514) {
			@Override
			public void onPermissionCallback(int requestCode,
					String[] permissions, int[] result) {
				if (requestCode == getRequestCode()
						&& result[0] == PackageManager.PERMISSION_GRANTED) {
					dostartNewBarCodeScanner();
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this.context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				  context.requestGroupPermissions(new String[] {
						  Manifest.permission.CAMERA,
						  Manifest.permission.READ_EXTERNAL_STORAGE },pCallback);
			} else {
				dostartNewBarCodeScanner();
			}
		} else {
			dostartNewBarCodeScanner();
		}
		// Success is returned once the scan is started or permission is requested, not when a code
		// is read; the scan outcome arrives later as an event.
		return ResultUtil.getSuccessResult().toString();
	}

	
	private void dostartNewBarCodeScanner() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.peldelia.mobile.onNewBarCodeScannerResult");
		// 上次扫码的接收器仍在等结果时沿用，不重复注册
		if (newBarCodeScannerReceiver == null) {
			newBarCodeScannerReceiver = new newBarCodeScannerResultBroadcastReceiver();
			// From Android 13 the receiver is registered as not exported, so only broadcasts from
			// within the app can reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(newBarCodeScannerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(newBarCodeScannerReceiver, filter);
			}
		}
		Intent intent = new Intent();
		intent.setClass(this.getContext(), CaptureActivity.class);
		this.getContext().startActivity(intent);
	}

	private class newBarCodeScannerResultBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String scanType = intent.getStringExtra("scanType");
			String scanResult = intent.getStringExtra("scanResult");
			// Only the exact string "true" counts as success; any other value sends the fixed text
			// "failed" instead of the scanned content.
			if (scanType.equals("true")) {
				EventManager.callBack(newBarScanner.this.context,
						"sucNewBarCodeScanner", scanResult, "");
			} else {
				EventManager.callBack(newBarScanner.this.context,
						"failureNewBarCodeScanner", "failed", "");
			}
			// Unregistering and nulling the field lets the next dostartNewBarCodeScanner call
			// register a fresh receiver instead of reusing a dead one.
			newBarScanner.this.context.unregisterReceiver(newBarCodeScannerReceiver);
			newBarCodeScannerReceiver = null;
		}
	}
}

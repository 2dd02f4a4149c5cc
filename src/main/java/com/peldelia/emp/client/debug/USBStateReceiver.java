/*
 * A broadcast receiver that starts USBDeployService when it sees a USB link and ADB is enabled.
 * When ACTION_START arrives, it switches the debug services to the local hot-deployment URL; in
 * other cases it switches them back. The static usbServerState and deployService keep a second
 * announce thread from starting while one is alive or the server is marked up.
 */
package com.peldelia.emp.client.debug;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

/**
 * <pre>
 * 类描述：   
 *      USB状态监听器
 *      当USB线插入后由该接收器自动启动USB辅助更新服务，当USB线被拔出后自动关闭
 * </pre>
 */
public class USBStateReceiver extends BroadcastReceiver {
	public static final String ACTION_START = "START_USB_DEPLOY";
	public static final String ACTION_STOP = "STOP_USB_DEPLOY";
	public static boolean usbServerState = false;
	/** 最近启动的USB辅助更新线程，还在运行时不再启动新的 */
	private static USBDeployService deployService = null;

	protected static final String MSG_CATEGORY = "USB-Deploy-Service";
	
	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isUSBConnected = false;
		
		// A battery broadcast counts as connected only when the plug type is USB; AC or wireless
		// charging does not.
		if ( Intent.ACTION_BATTERY_CHANGED.equals(action) ) {
			// 以USB充电状态判断USB线是否接入
			int pluggedStatus = intent.getIntExtra( BatteryManager.EXTRA_PLUGGED, 0);
			if ( BatteryManager.BATTERY_PLUGGED_USB == pluggedStatus ) {
				isUSBConnected = true;
			}
		} else if ( "android.hardware.usb.action.USB_STATE".equals(action) ) {
			isUSBConnected = intent.getBooleanExtra("connected", false);
		} else if ( (ACTION_START).equals(action) ) {
			// USB辅助更新服务启动后，按USBDeployService.realPort设置USB辅助更新地址
			Log.i(MSG_CATEGORY, "USB辅助更新服务启动");
			// Builds a loopback URL with the /hotdeployment path from the port that the last
			// USBDeployService run picked.
			String url = "http://127.0.0.1:" + USBDeployService.realPort + "/hotdeployment";
			DebugServices.setUSBDeployURL(url);
			usbServerState = true;
			return;
		}
		
		// Only a USB connection with ADB enabled starts the service. A disconnect, disabled ADB, a
		// missing setting, ACTION_STOP or any other action falls through to turnOffUSBDeploy.
		if ( isUSBConnected ) {
			// 只有在开发者模式中ADB功能启动后才自动启动辅助更新服务
			try {
				int enableADB = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED);
				if ( enableADB > 0 ) {
					// USB线连接后自动启动辅助更新服务
					turnOnUSBDeploy(context);
					return;
				}
			} catch (Settings.SettingNotFoundException e) {
				Log.e( MSG_CATEGORY, "USB辅助更新异常：" + e.getMessage());
			}
		}
		
		// 其余情况关闭USB辅助更新服务
		turnOffUSBDeploy();
	}

	/**
	 * 描述：turnOnUSBDeploy
	 * 功能描述：开启USB辅助更新服务
	 */
	public void turnOnUSBDeploy(Context context) {
		// Starts no new thread while the server is marked up or the previous announce thread is
		// still alive.
		if ( !usbServerState && (deployService == null || !deployService.isAlive()) ) {
			// USB辅助更新服务不存在时启动USB辅助更新服务
			deployService = new USBDeployService(context);
			deployService.start();
		}
	}
	
	/**
	 * 描述：turnOffUSBDeploy
	 * 功能描述：关闭USB辅助更新服务
	 */
	public void turnOffUSBDeploy() {
		// Acts only after ACTION_START has been seen: it clears the USB URL and resets realPort to
		// 8124.
		if ( usbServerState ) {
			// USB辅助更新服务存在时关闭USB辅助更新服务
			Log.i(MSG_CATEGORY, "USB辅助更新服务停止，启用WI-FI更新");
			DebugServices.setUSBDeployURL("");
			USBDeployService.realPort = USBDeployService.DEFAULT_REVERSE_PORT;
			usbServerState = false;
		}
	}
	
}

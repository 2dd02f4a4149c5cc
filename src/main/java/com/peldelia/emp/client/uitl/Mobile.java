/*
 * Reads device identifiers from the telephony and Wi-Fi system services: subscriber ID, line
 * number, device ID and Wi-Fi MAC address. Each call looks the service up again. The lint
 * suppressions only silence warnings, so the runtime permissions are still needed.
 */
package com.peldelia.emp.client.uitl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 设备信息。需要 READ_PHONE_STATE 等权限
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class Mobile {

	public static String getImsi(Context context) {
		return telephony(context).getSubscriberId();
	}

	public static String getPhoneNumber(Context context) {
		return telephony(context).getLine1Number();
	}

	public static String getEsn(Context context) {
		return telephony(context).getDeviceId();
	}

	public static String getMacAddress(Context context) {
		// The Wi-Fi service comes from the application context, while the telephony lookup uses
		// the context as given.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}

/*
 * On any broadcast, reloads the client configuration and, when no notify token is stored, fills it
 * through MsgUtil.getTokenId and saves it.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		ConfigManager.init();
		ClientConfig info = ConfigManager.getClientConfig();

		String deviceID = info.getNotifyToken();
		// A token made only of whitespace counts as missing.
		if (deviceID == null || "".equals(deviceID.trim())) {
			String mDeviceID = MsgUtil.getTokenId(context);
			info.setNotifyToken(mDeviceID);
			ConfigManager.saveClientConfig(info);
		}
	}
}

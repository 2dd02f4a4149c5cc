/*
 * Marks in SettingPreference that the editor saved the document, by setting isEdit to true and
 * storing the sending package, so that CloseReceiver later copies the file back when closing.
 */
package com.peldelia.emp.client.core.nativeAbility.wps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SaveReceiver extends BroadcastReceiver {

	SettingPreference settingPreference;

	@Override
	public void onReceive(Context context, Intent intent) {
		settingPreference = new SettingPreference(context);

		String packageName = intent.getExtras().getString("ThirdPartyPackage");

		settingPreference.setSettingParam("ThirdPackage", packageName);
		settingPreference.setSettingParam("isEdit", true);
	}
}

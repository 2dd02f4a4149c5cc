// Stand-in for the Sina Weibo SDK entry (WbSdk). Weibo is never installed here.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

	/**
	 * Empty in this stub; the Weibo SDK sets itself up with these app credentials here.
	 */
	public static void install(Context context, AuthInfo authInfo) {
	}

	public static boolean isWbInstall(Context context) {
		return false;
	}
}

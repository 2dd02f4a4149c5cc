// Stand-in for the UMS analytics agent (com.wbtech.ums.UmsAgent); no analytics server here, so
// nothing is recorded or sent.
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {

	public static void init(Context context, String urlPrefix, String appKey) {
	}

	public static void setDebugEnabled(boolean enabled) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void bindUserIdentifier(Context context, String identifier) {
	}
}

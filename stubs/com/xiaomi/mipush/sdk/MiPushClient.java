// Stand-in for the Xiaomi push client (MiPushClient); no Mi push cloud here, so registering and
// setting an alias reach no one.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void setAlias(Context context, String alias, String category) {
	}
}

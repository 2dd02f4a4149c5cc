// Stand-in for the Sina Weibo SDK's API request. No Weibo sign-in ever succeeds here (see
// SsoHandler), so there is no token to call the API with: it answers null, a failed request.
package com.sina.weibo.sdk.net;

import android.content.Context;

public class HttpManager {

	public static String openUrl(Context context, String url, String method, WeiboParameters params) {
		return null;
	}
}

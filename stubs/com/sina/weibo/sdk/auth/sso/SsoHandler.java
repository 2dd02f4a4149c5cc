// Stand-in for the Sina Weibo SDK's sign-in handler. Weibo is never installed here, so authorize
// answers the listener with a failure and no sign-in result ever comes back to an activity.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

	public SsoHandler(Activity activity) {
	}

	public void authorize(WbAuthListener listener) {
		listener.onFailure(new WbConnectErrorMessage());
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

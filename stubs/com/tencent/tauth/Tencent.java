// Stand-in for the QQ open SDK entry (com.tencent.tauth.Tencent). QQ is never installed here and a
// login never succeeds: login answers the listener with an error, and no session is ever valid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private final QQToken qqToken = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError());
		return -1;
	}

	public boolean isQQInstalled(Context context) {
		return false;
	}

	/** Only a successful login hands a token here, and none ever happens. */
	public void setAccessToken(String token, String expiresIn) {
	}

	public void setOpenId(String openId) {
	}

	public boolean isSessionValid() {
		return false;
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	/** No QQ activity ever answers, so there is never a login result to hand on. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}

// Stand-in for the QQ open SDK's unionid request. No QQ session exists here, so the request fails.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UnionInfo {

	public UnionInfo(Context context, QQToken token) {
	}

	public void getUnionId(IUiListener listener) {
		listener.onError(new UiError());
	}
}

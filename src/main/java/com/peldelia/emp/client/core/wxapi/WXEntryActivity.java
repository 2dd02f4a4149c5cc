/*
 * Receives WeChat SDK callbacks. onCreate passes the launching intent to an API created with the
 * manifest meta-data "webchat_key". Requests are dropped. Responses are rebroadcast as
 * "onWebchatResponse" within this package, and the activity then finishes.
 */
package com.peldelia.emp.client.core.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享和登录的应答入口，以 onWebchatResponse 广播 (retCode, retMsg, 登录时的 code) 转给
 * ShareBridge 和 WXOAuthBridge
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If handleIntent returns false, no onReq or onResp call will follow, so the activity
		// closes right away instead of staying open and empty.
		if (!WXAPIFactory.createWXAPI(this, ShareUtil.getMetaInfo(this, "webchat_key")).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// setPackage limits delivery of the broadcast to receivers inside this app.
		Intent intent = new Intent("onWebchatResponse").setPackage(getPackageName());
		intent.putExtra("retCode", resp.errCode);
		intent.putExtra("retMsg", resp.errStr);
		if (resp instanceof SendAuth.Resp) {
			// Only login (SendAuth) responses carry an authorization code; share responses have no
			// "code" extra.
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
		}
		sendBroadcast(intent);
		finish();
	}
}

// Stand-in for the ICBC pay SDK's WeChat Pay channel. The IWXAPI it hands out is the served WeChat
// SDK's own; there is no WeChat app here and nothing is ever paid, so a payment only says so.
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.icbc.paysdk.model.ThirdPayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayAPI {

	private static WXPayAPI instance;
	private final IWXAPI wxApi;

	private WXPayAPI(Context context, String appId) {
		wxApi = WXAPIFactory.createWXAPI(context, appId);
	}

	public static void init(Context context, String appId) {
		instance = new WXPayAPI(context, appId);
	}

	/** null until init has been called. */
	public static WXPayAPI getInstance() {
		return instance;
	}

	public IWXAPI getWXApi() {
		return wxApi;
	}

	public void doWXPay(Activity activity, ThirdPayReq req) {
		Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
	}
}

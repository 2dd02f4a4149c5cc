// Stand-in for the ICBC pay SDK's Alipay channel. There is no Alipay app here and nothing is ever
// paid: a payment only says so, and a result intent is answered with Alipay's failure code 4000.
package com.icbc.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.icbc.paysdk.model.ThirdPayReq;

public class AliPayAPI {

	private static final AliPayAPI INSTANCE = new AliPayAPI();

	public static AliPayAPI getInstance() {
		return INSTANCE;
	}

	public void doAliPay(Activity activity, ThirdPayReq req) {
		Toast.makeText(activity, "未安装支付宝", Toast.LENGTH_SHORT).show();
	}

	public void handleIntent(Intent intent, IAliPayResultHandler handler) {
		handler.onResp("4000");
	}
}

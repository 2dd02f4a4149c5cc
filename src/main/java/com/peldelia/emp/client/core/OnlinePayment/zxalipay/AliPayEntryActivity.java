/*
 * Receives the Alipay result passed back by the ICBC pay SDK. The activity hands its intent to
 * AliPayAPI and finishes at once, and the SDK reports through onResp. onResp maps the SDK code to
 * this app's respCode and respMsg pair. It broadcasts that pair as "zxPayResultBack" for the
 * payment widget's receiver and also answers the stored bridge callback.
 */
package com.peldelia.emp.client.core.OnlinePayment.zxalipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.IAliPayResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class AliPayEntryActivity extends Activity implements IAliPayResultHandler {
	/**
	 * Set by the payment widget before the pay call; while it is null, onResp sends neither the
	 * broadcast nor the callback.
	 */
	public static WVJBWebView.WVJBResponseCallback callback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AliPayAPI.getInstance() != null) {
			AliPayAPI.getInstance().handleIntent(getIntent(), this);
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (AliPayAPI.getInstance() != null) {
			AliPayAPI.getInstance().handleIntent(intent, this);
		}
	}

	@Override
	public void onResp(String resultCode) {
		if(callback != null){
			
			String respCode;
			String respMsg;	
			JSONObject json = new JSONObject();
			// Example mapping: "9000" gives "000000", "6001" gives "000001", and any other code,
			// such as "4000", gives "000002".
			if ("9000".equals(resultCode)) {
				respCode = "000000";
				respMsg = "支付成功";	
			} else if ("6001".equals(resultCode)) {
				respCode = "000001";
				respMsg = "支付取消";	
			} else {
				respCode = "000002";
				respMsg = "支付失败";	
			}
			
			try {
				json.put("respCode", respCode);
				json.put("respMsg", respMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent("zxPayResultBack");
			intent.putExtra("payResult", json.toString());
			sendBroadcast(intent);
			callback.onResult(json.toString());
		}
	}
}

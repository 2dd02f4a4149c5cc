/*
 * Starts a WeChat payment from fields the page supplies and reports the result back to the page.
 * The constructor creates and registers the SDK handle and registers a receiver for
 * "onWXPayResponse". pay() registers it again if an earlier answer has released it. The payment
 * request is sent without waiting for a result. The broadcast then sends onWebPayResponseSuccess
 * or onWebPayResponsefailure and unregisters the receiver.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @Description: 微信支付
 */
public class WXPayBridge extends BaseBridge {

	// 微信APPID
	public static final String WXAPI_KEY = "webchat_key";

	IWXAPI api;

	/**
	 * Null means no receiver is registered; it is set on registration and cleared after each
	 * answer.
	 */
	private WXPayBroadcast receiver;
	private BaseActivity context;

	public WXPayBridge(BaseActivity context) {
		super(context);

		this.context = context;
		api = WXAPIFactory.createWXAPI(context, ShareUtil.getMetaInfo(context, WXAPI_KEY));
		
		api.registerApp(ShareUtil.getMetaInfo(context, WXAPI_KEY));

		registReceiveWebchatResponse();
	}

	// 每次支付前注册应答接收器；上次的仍在等应答时沿用，不重复注册
	private void registReceiveWebchatResponse() {
		if (receiver != null) {
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("onWXPayResponse");
		receiver = new WXPayBroadcast();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Copies the fields from the JSON into the request as given, with no signing or checking here;
	 * the outcome comes back only through the broadcast.
	 */
	public void pay(JSONObject jsonObject) {

		Log4j.debug("pay","data:" + jsonObject.toJSONString());
		registReceiveWebchatResponse();
		
		PayReq request = new PayReq();
		request.appId = JsonUtil.getJsonString(jsonObject, "appId");
		request.partnerId =  JsonUtil.getJsonString(jsonObject, "partnerId");
		request.prepayId = JsonUtil.getJsonString(jsonObject, "prepayId");
		request.packageValue = JsonUtil.getJsonString(jsonObject, "packageValue");
		request.nonceStr = JsonUtil.getString(jsonObject, "nonceStr");
		request.timeStamp = JsonUtil.getString(jsonObject, "timeStamp");
		request.sign = JsonUtil.getString(jsonObject, "sign");
		api.sendReq(request);

	}

	private class WXPayBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context _context, Intent intent) {
			// A missing retCode reads as 0, the SDK's ERR_OK value, so it is reported as success.
			int retCode = intent.getIntExtra("retCode", 0);
			String retMsg = intent.getStringExtra("retMsg");
			if(retCode == BaseResp.ErrCode.ERR_OK){
				EventManager.callBack(context, "onWebPayResponseSuccess",retCode,retMsg);
			}else{
				EventManager.callBack(context, "onWebPayResponsefailure",retCode,retMsg);
			}

			// Released after every answer so the next pay() registers a new receiver.
			context.unregisterReceiver(receiver);
			receiver = null;
		}

	}

}

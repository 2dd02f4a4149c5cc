package com.peldelia.emp.client.core.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.icbc.paysdk.WXPayAPI;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	TextView result_text;
	/**
	 * Static, so it outlives this Activity; the caller must set it before the payment starts,
	 * otherwise the result is neither broadcast as zxPayResultBack nor returned.
	 */
	public static WVJBWebView.WVJBResponseCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an initialised WXPayAPI the result is of a direct WeChat Pay (WXPayBridge) and is
		// handled with the app's own WeChat API; an intent that is not WeChat's closes the Activity.
		if (WXPayAPI.getInstance() != null) {
			WXPayAPI.getInstance().getWXApi()
					.handleIntent(getIntent(), this);
		} else if (!WXAPIFactory.createWXAPI(this, ShareUtil.getMetaInfo(this, "webchat_key")).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in line with the newest intent when the Activity is reused.
		setIntent(intent);
		if (WXPayAPI.getInstance() != null) {
			WXPayAPI.getInstance().getWXApi().handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are handled; other response types are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// WXPayBridge waits for this broadcast
			sendBroadcast(new Intent("onWXPayResponse").setPackage(getPackageName())
					.putExtra("retCode", resp.errCode).putExtra("retMsg", resp.errStr));
			if(callback != null){
				JSONObject jsonObject = new JSONObject();
				String respCode;
				String respMsg;
				try {
					// Mapping: 0 gives 000000 (success), -2 gives 000001 (cancelled), -1 gives
					// 000002 (failed), and any other code gives 000003 (unknown).
					if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
						if (result_text != null) {
							result_text.setText("支付成功");
						}
						respCode = "000000";
						respMsg = "支付成功";
					} else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
						respCode = "000001";
						respMsg = "支付取消";
					} else if (BaseResp.ErrCode.ERR_COMM == resp.errCode) {
						respCode = "000002";
						respMsg = "支付失败";
					} else {
						respCode = "000003";
						respMsg = "未知状态";
					}
					jsonObject.put("respCode", respCode);
					jsonObject.put("respMsg", respMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The result goes to two places, a broadcast and the bridge callback, and both
				// receive the same JSON string.
				Intent broadcastIntent = new Intent( "zxPayResultBack" );
				broadcastIntent.putExtra("payResult", jsonObject.toString());
				sendBroadcast(broadcastIntent);
				
				callback.onResult(jsonObject.toString());
			}
			finish();
		}
	}

}

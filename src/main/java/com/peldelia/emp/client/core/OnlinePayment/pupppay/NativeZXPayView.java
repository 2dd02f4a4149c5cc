/*
 * Embeds a web view with a JavaScript bridge as a native widget, so that its page can start a
 * payment by calling the "puppPay" handler with a JSON order. The handler parses the order into an
 * RMPay and picks the channel from its clientType. It stores the bridge callback in the static
 * field of the class that receives that channel's result, then hands the order to RMPayAPI. A
 * receiver, registered anew for each payment, listens for the "zxPayResultBack" broadcast and
 * forwards the result to EventManager under this widget's event name. creatUi must run before
 * render or setUrl, because both use the web view it builds.
 */
package com.peldelia.emp.client.core.OnlinePayment.pupppay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.peldelia.CZT_Merchant.icbcPay.PayResultHandler;
import com.peldelia.CZT_Merchant.wxapi.WXPayEntryActivity;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.OnlinePayment.zxalipay.AliPayEntryActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.torvatec.pupp.RMPayAPI;
import com.torvatec.pupp.model.RMPay;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class NativeZXPayView extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private WVJBWebView mPayWb = null;// 获取控件
	private boolean mFirst = true;

	public NativeZXPayView(BaseActivity context) {
		super(context);
	}

	@Override
	public void creatUi() {
		// The web view must exist before bindViews, which registers the bridge handler on it.
		mPayWb = new WVJBWebView(getContext());

		bindViews();

		setNativeWidget(mPayWb);
	}

	// 绑定控件
	private void bindViews() {
		mPayWb.registerHandler("puppPay", new WVJBWebView.WVJBHandler() {
			@Override
			public void handler(Object data,
					WVJBWebView.WVJBResponseCallback callback) {
				try {
					// A payload that is not a String throws ClassCastException, and the catch
					// below toasts and answers the page with "转换异常".
					pay((String) data, callback);
				} catch (Exception e) {
					Toast.makeText(getContext(), "转换异常!", Toast.LENGTH_SHORT)
							.show();
					callback.onResult("转换异常");
				}
			}
		});
	}

	// pay方法,参数为RMPay的JSON字符串
	public void pay(String json, final WVJBWebView.WVJBResponseCallback callback) {
		Log.i("=====JSON=====", json);
		// The receiver is registered before the input is checked, so results broadcast by the
		// payment entry activities reach payResultBack. It unregisters itself after the first
		// broadcast it gets; one of an earlier payment that got no result is replaced.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("zxPayResultBack");
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
		}
		receiver = new zxPayResultBackBroadcastReceicer();
		// Not exported: only this app's payment entry activities can deliver a result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(receiver, intentFilter);
		}
		// An empty order is answered at once with respCode "000004", both as a widget event and
		// through the bridge callback.
		if (TextUtils.isEmpty(json)) {
			Toast.makeText(getContext(), "数据不能为空!", Toast.LENGTH_SHORT).show();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("respCode", "000004");
				jsonObject.put("respMsg", "交易数据为空");
				payResultBack(jsonObject.toString());
				callback.onResult(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			RMPay rmPay = null;
			try {
				rmPay = JSON.parseObject(json, RMPay.class);
			} catch (Exception e) {
				Toast.makeText(getContext(), json, Toast.LENGTH_SHORT).show();
				Toast.makeText(getContext(), "JSON转换异常!", Toast.LENGTH_SHORT).show();
				return;
			}
			// clientType selects the channel: "23" is WeChat, "24" is Alipay and "2" is ICBC. The
			// callback is kept in a static field of the class that receives that SDK's result (of
			// each application id), so a newer payment replaces an older pending one.
			switch (rmPay.getClientType()) {
			case "23":        
				WXPayEntryActivity.callback = callback;
				com.peldelia.emp.client.core.wxapi.WXPayEntryActivity.callback = callback;
				rmPay.setType("WXPAY");
				RMPayAPI.getInstance().invokePay(getContext(), rmPay);
				break;
			case "24":
				AliPayEntryActivity.callback = callback;
				rmPay.setType("ALIPAY");
				RMPayAPI.getInstance().invokePay(getContext(), rmPay);
				break;
			case "2":
				PayResultHandler.callback = callback;
				com.peldelia.POBP_App.icbcPay.PayResultHandler.callback = callback;
				rmPay.setType("ICBCEPAY");
				RMPayAPI.getInstance().invokePay(getContext(), rmPay);
				break;
			// Any other clientType, such as "25", gets respCode "000005" on both the event channel
			// and the callback, and no pay call is made.
			default:
				Toast.makeText(getContext(), "未知的clientType!",Toast.LENGTH_SHORT).show();
				JSONObject jsonObject = new JSONObject();
				
				try {
					jsonObject.put("respCode", "000005");
					jsonObject.put("respMsg", "未知的clientType");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				payResultBack(jsonObject.toString());
				callback.onResult(jsonObject.toString());
			}

		}
	}

	@Override
	public void render() {
		super.render();
		// The "url" property is read only after super.render has run, then loaded into the web
		// view.
		setUrl(getProperty("url"));
	}

	/**
	 * 设置url
	 * 
	 * @param url
	 *            要加载的url
	 */
	public void setUrl(String url) {
		mPayWb.loadUrl(url);
	}

	public void payResultBack(final String result) {
		// The event name is the model id with "zxPayResult" appended, so model id "pay1" fires
		// "pay1zxPayResult".
		EventManager.callBack(context, getModelId() + "zxPayResult", result, "");
	}

	/**
	 * Null when no result is pending; pay() replaces a non-null one.
	 */
	private zxPayResultBackBroadcastReceicer receiver;

	private class zxPayResultBackBroadcastReceicer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getStringExtra("payResult");
			// Only a non-empty result is forwarded, but the receiver unregisters itself either
			// way.
			if (str.length() > 0) {
				payResultBack(str);
			}
			try {
				context.unregisterReceiver(receiver);
				// Cleared so that the next pay() does not try to unregister it a second time.
				receiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}

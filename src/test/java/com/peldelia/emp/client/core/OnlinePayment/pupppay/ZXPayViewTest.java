/*
 * Drives the pay view's web bridge as its web page would: the test finds the WVJBWebView that the
 * ZXPayView widget created and calls the bridge's native call method by reflection with a puppPay
 * order. No payment app is installed, so an Alipay order shows a toast and waits, and building
 * AliPayEntryActivity or PayResultHandler supplies the answer. Each respCode reaches the page
 * through its zxPayResult event and is read with p.out, while the bridge response goes back to the
 * web page under the callback id.
 */
package com.peldelia.emp.client.core.OnlinePayment.pupppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.peldelia.emp.client.core.OnlinePayment.zxalipay.AliPayEntryActivity;
import com.peldelia.emp.client.core.component.bridge.ProbePage;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wendu.webviewjavascriptbridge.WVJBWebView;

/** The pay view's web page asks for a payment through puppPay; no payment app is here, so none is paid. */
@RunWith(RobolectricTestRunner.class)
public class ZXPayViewTest {

	/**
	 * Set by the test before any puppPay call, which reads both fields.
	 */
	private ProbePage p;
	private WVJBWebView web;

	/** The web page calls WebViewJavascriptBridge.callHandler('puppPay', JSON.stringify(order), cb). */
	private void puppPay(String clientType) throws Exception {
		// clientType picks the payment route: "24" asks Alipay and "2" asks ICBC e-pay, while "9"
		// yields its own result code at once.
		String order = "{\"clientType\":\"" + clientType + "\",\"tranData\":\"t\",\"merCert\":\"c\",\"merSignMsg\":\"s\","
				+ "\"interfaceName\":\"ICBC_WAPB_B2C\",\"interfaceVersion\":\"1.0.0.0\"}";
		// Robolectric's web view shadow keeps each interface added with addJavascriptInterface, so
		// the bridge object can be fetched under its registered name.
		Object js = shadowOf(web).getJavascriptInterface("_WVJBNative");
		Method call = js.getClass().getMethod("call", String.class, String.class, String.class);
		// Makes the reflective call work even when the interface object's class is not public.
		call.setAccessible(true);
		// The order goes in as a quoted JSON string, the form JSON.stringify(order) takes once
		// sent through the bridge; "cb1" is the callback id the response names later.
		call.invoke(js, "puppPay", JSONObject.quote(order), "cb1");
		// Gives the page time to react; the returned output is ignored here.
		p.out(100);
	}

	/**
	 * Depth-first search returning the first web view in tree order, or null when the tree has
	 * none.
	 */
	private static WVJBWebView find(View v) {
		if (v instanceof WVJBWebView) {
			return (WVJBWebView) v;
		}
		// The instanceof test in the condition makes a leaf view end the loop before any cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WVJBWebView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void paymentsEndUnpaidAndTheResultReachesTheWebPageAndThePageEvent() throws Exception {
		// The page shows each result's respCode, so p.out returns every value shown so far, joined
		// with "|".
		p = new ProbePage("var pay = new Emp.ZXPayView({url : 'about:blank', width : '300', height : '100'}); Emp.page.add(pay);"
				+ "pay.addEvent('zxPayResult', function(r) { show(JSON.parse(r).respCode); });");
		web = find(p.activity().getWindow().getDecorView());
		// The view loads its url as soon as the widget is built.
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

		// Alipay: twice without an answer, then Alipay returns once (failure)
		puppPay("24");
		assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
		// A second Alipay order; only one answer comes, when the entry activity below is created.
		puppPay("24");
		Robolectric.buildActivity(AliPayEntryActivity.class).create();
		// The failure code that Alipay's single answer produces.
		assertEquals("000002", p.out(100));
		// The same result also goes back to the web page as the response to callback cb1.
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("WebViewJavascriptBridge._handleResponse(\"cb1\","));

		// ICBC e-pay answers through the result activity of the running application's flavour too
		puppPay("2");
		assertEquals("未安装工银e支付", ShadowToast.getTextOfLatestToast());
		// The result handler passes the answer on and finishes itself during create.
		Activity handler = Robolectric.buildActivity(com.peldelia.POBP_App.icbcPay.PayResultHandler.class).create().get();
		assertTrue(handler.isFinishing());
		puppPay("9");
		// Three results in order: Alipay's 000002, ICBC's 000002 from the handler, then 000005 for
		// clientType "9".
		assertEquals("000002|000002|000005", p.out(100));
	}
}

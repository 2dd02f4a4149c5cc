/*
 * Sends a payment request to one of three ICBC SDK channels chosen by RMPay's type: ICBC e-pay,
 * WeChat Pay or Alipay. invokePay first runs checkData, which rejects a missing object or any
 * empty required field with a toast. checkData may also overwrite the SDK's global gateway
 * addresses in Constants and fills in a default client type for the WeChat and Alipay types. Only
 * when that passes does the type switch copy the fields into an SDK request object and hand it to
 * the channel. Failures are reported only by toast and log; nothing is returned to the caller.
 */
package com.torvatec.pupp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.icbc.icbcfactory.ICBCPAPIFactory;
import com.icbc.paysdk.AliPayAPI;
import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.WXPayAPI;
import com.icbc.paysdk.constants.Constants;
import com.icbc.paysdk.model.PayReq;
import com.icbc.paysdk.model.ThirdPayReq;
import com.torvatec.pupp.model.RMPay;
import com.torvatec.pupp.utils.LogUtil;

import java.io.UnsupportedEncodingException;

public class RMPayAPI {

	/**
	 * Lazily created single instance; the class keeps no other state.
	 */
	private static RMPayAPI mRMPayAPI;

	private RMPayAPI() {
	}

	public static RMPayAPI getInstance() {
		if (mRMPayAPI == null) {
			mRMPayAPI = new RMPayAPI();
		}
		return mRMPayAPI;
	}

	public void invokePay(Activity activity, RMPay rmPay) {

		if (checkData(activity, rmPay)) {
			// checkData rejects unknown types only when the client type is empty, so this default
			// branch still catches the rest.
			switch (rmPay.getType()) {
			// 工银e支付
			case "ICBCEPAY":
				doICBCEPay(activity, rmPay);
				break;
			// 微信支付
			case "WXPAY":
				doWXPay(activity, rmPay);
				break;
			// 阿里支付
			case "ALIPAY":
				doALIPay(activity, rmPay);
				break;
			default:
				Toast.makeText(activity, "不支持的交易类型", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	private boolean checkData(Context context, RMPay rmPay) {
		if (rmPay == null) {
			Toast.makeText(context, "支付数据不能为空!", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Logs rmPay.toString() before any field is checked.
		LogUtil.getInstance().i(rmPay.toString());

		// Fields are checked in this order, and the first empty one ends validation with its own
		// toast and log line.
		if (TextUtils.isEmpty(rmPay.getTranData())) {
			Toast.makeText(context, "交易信息不能为空!", Toast.LENGTH_SHORT).show();
			LogUtil.getInstance().i("交易信息不能为空!");
			return false;
		}

		if (TextUtils.isEmpty(rmPay.getMerCert())) {
			Toast.makeText(context, "商户公钥文件信息不能为空!", Toast.LENGTH_SHORT).show();
			LogUtil.getInstance().i("商户公钥文件信息不能为空!");
			return false;
		}

		if (TextUtils.isEmpty(rmPay.getMerSignMsg())) {
			Toast.makeText(context, "交易信息签名不能为空!", Toast.LENGTH_SHORT).show();
			LogUtil.getInstance().i("交易信息签名不能为空!");
			return false;
		}

		if (TextUtils.isEmpty(rmPay.getInterfaceName())) {
			Toast.makeText(context, "接口名称不能为空!", Toast.LENGTH_SHORT).show();
			LogUtil.getInstance().i("接口名称不能为空!");
			return false;
		}

		if (TextUtils.isEmpty(rmPay.getInterfaceVersion())) {
			Toast.makeText(context, "接口版本号不能为空!", Toast.LENGTH_SHORT).show();
			LogUtil.getInstance().i("接口版本号不能为空!");
			return false;
		}

		// Optional Base64-encoded gateway addresses override the SDK defaults
		if (!TextUtils.isEmpty(rmPay.getUrlPortal())) {
			try {
				// This writes a static SDK field, so the override persists for later payments in
				// the process even when they carry no URL.
				Constants.Start_B2C_IP = new String(
						Base64.decode(rmPay.getUrlPortal(), Base64.NO_WRAP),
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Toast.makeText(context, "UrlPortal转码异常", Toast.LENGTH_SHORT)
						.show();
				LogUtil.getInstance().i("UrlPortal转码异常");
				return false;
			}

		}
		if (!TextUtils.isEmpty(rmPay.getUrlListMain())) {
			try {
				Constants.PAY_LIST_IP = new String(
						Base64.decode(rmPay.getUrlListMain(), Base64.NO_WRAP),
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Toast.makeText(context, "UrlListMain转码异常", Toast.LENGTH_SHORT).show();
				LogUtil.getInstance().i("UrlListMain转码异常");
				return false;
			}
		}

		// Only an empty client type is defaulted: WXPAY gets "23" and ALIPAY gets "24". ICBCEPAY
		// keeps it empty because doICBCEPay does not send a client type.
		if (TextUtils.isEmpty(rmPay.getClientType())) {
			switch (rmPay.getType()) {
			case "ICBCEPAY":
				break;
			case "WXPAY":
				// 微信支付
				rmPay.setClientType("23");
				break;
			case "ALIPAY":
				// 支付宝支付
				rmPay.setClientType("24");
				break;
			default:
				Toast.makeText(context, "不支持的交易类型", Toast.LENGTH_SHORT).show();
				LogUtil.getInstance().i("不支持的交易类型");
				return false;
			}

		}

		return true;
	}

	/**
	 * 工银e支付
	 */
	private void doICBCEPay(Context context, RMPay rmPay) {
		// A fresh API object is created for each payment and released as soon as sendReq returns.
		ICBCPAPIFactory apiFactory = new ICBCPAPIFactory();
		ICBCAPI icbcApi = apiFactory.createICBCAPI(context);

		// 组装工银e支付，请求报文
		PayReq payReq = new PayReq();
		payReq.setInterfaceName(rmPay.getInterfaceName());
		payReq.setInterfaceVersion(rmPay.getInterfaceVersion());
		payReq.setTranData(rmPay.getTranData());
		payReq.setMerSignMsg(rmPay.getMerSignMsg());
		payReq.setMerCert(rmPay.getMerCert());

		icbcApi.sendReq(context, payReq);
		apiFactory.releaseICBCAPI(context);
	}

	/**
	 * 微信支付
	 */
	private void doWXPay(Activity activity, RMPay rmPay) {

		// checkData does not look at the app id, so this check applies only to WeChat; when it is
		// missing, a toast is the only outcome.
		if (TextUtils.isEmpty(rmPay.getAppId())) {
			Toast.makeText(activity, "appid不能为空!", Toast.LENGTH_SHORT).show();
		} else {

			// WXPayAPI is initialised with the app id before getInstance() is used for the
			// payment.
			WXPayAPI.init(activity.getApplicationContext(), rmPay.getAppId());
			ThirdPayReq payReq = new ThirdPayReq();
			payReq.setInterfaceName(rmPay.getInterfaceName());
			payReq.setInterfaceVersion(rmPay.getInterfaceVersion());
			payReq.setTranData(rmPay.getTranData());
			payReq.setMerSignMsg(rmPay.getMerSignMsg());
			payReq.setMerCert(rmPay.getMerCert());
			payReq.setClientType(rmPay.getClientType());

			WXPayAPI.getInstance().doWXPay(activity, payReq);
		}

	}

	/**
	 * 阿里支付
	 */
	private void doALIPay(Activity activity, RMPay rmPay) {
		// Carries the same fields as the WeChat request, including the client type defaulted in
		// checkData, but needs no app id or init step.
		ThirdPayReq payReq = new ThirdPayReq();
		payReq.setInterfaceName(rmPay.getInterfaceName());
		payReq.setInterfaceVersion(rmPay.getInterfaceVersion());
		payReq.setTranData(rmPay.getTranData());
		payReq.setMerSignMsg(rmPay.getMerSignMsg());
		payReq.setMerCert(rmPay.getMerCert());
		payReq.setClientType(rmPay.getClientType());

		AliPayAPI.getInstance().doAliPay(activity, payReq);
	}

}

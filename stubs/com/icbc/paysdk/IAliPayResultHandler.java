// Stand-in for the ICBC pay SDK's Alipay result handler; see AliPayAPI.
package com.icbc.paysdk;

public interface IAliPayResultHandler {

	void onResp(String resultCode);
}

// Stand-in for the ICBC pay SDK's WeChat/Alipay request; see com.icbc.paysdk.WXPayAPI and AliPayAPI.
package com.icbc.paysdk.model;

public class ThirdPayReq extends PayReq {

	private String clientType;

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
}

// Stand-in for the ICBC pay SDK's payment result. Nothing is ever paid here (see
// com.icbc.paysdk.ICBCAPI), so the stand-in SDK never hands one out.
package com.icbc.paysdk.model;

public class PayResp {

	public String getTranCode() {
		return null;
	}

	public String getTranMsg() {
		return null;
	}

	public String getOrderNo() {
		return null;
	}
}

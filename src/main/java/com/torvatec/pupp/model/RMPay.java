/*
 * Plain holder for the ten string fields of a payment request; setters store values unchanged, and
 * nothing here validates, encodes or signs them.
 */
package com.torvatec.pupp.model;

/**
 * 支付请求，由页面传入的 JSON 解析而来
 */
public class RMPay {
	/**
	 * Every field starts null until its setter runs.
	 */
	private String clientType;
	private String type;
	private String tranData;
	private String merCert;
	private String merSignMsg;
	private String interfaceName;
	private String interfaceVersion;
	private String urlPortal;
	private String urlListMain;
	private String appId;

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTranData() {
		return tranData;
	}

	public void setTranData(String tranData) {
		this.tranData = tranData;
	}

	public String getMerCert() {
		return merCert;
	}

	public void setMerCert(String merCert) {
		this.merCert = merCert;
	}

	public String getMerSignMsg() {
		return merSignMsg;
	}

	public void setMerSignMsg(String merSignMsg) {
		this.merSignMsg = merSignMsg;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getInterfaceVersion() {
		return interfaceVersion;
	}

	public void setInterfaceVersion(String interfaceVersion) {
		this.interfaceVersion = interfaceVersion;
	}

	public String getUrlPortal() {
		return urlPortal;
	}

	public void setUrlPortal(String urlPortal) {
		this.urlPortal = urlPortal;
	}

	public String getUrlListMain() {
		return urlListMain;
	}

	public void setUrlListMain(String urlListMain) {
		this.urlListMain = urlListMain;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Lists all ten fields by plain concatenation, with a null field printed as "null"; with only
	 * appId set to "x" it gives RMPay{clientType=null, ..., appId=x}.
	 */
	@Override
	public String toString() {
		return "RMPay{clientType=" + clientType + ", type=" + type + ", tranData=" + tranData + ", merCert=" + merCert + ", merSignMsg=" + merSignMsg + ", interfaceName=" + interfaceName + ", interfaceVersion=" + interfaceVersion + ", urlPortal=" + urlPortal + ", urlListMain=" + urlListMain + ", appId=" + appId + "}";
	}
}

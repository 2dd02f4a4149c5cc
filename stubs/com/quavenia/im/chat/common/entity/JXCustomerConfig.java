// Stand-in for the chat SDK (no server here): the customer's identity, kept for later sessions.
package com.quavenia.im.chat.common.entity;

import java.util.Map;

public class JXCustomerConfig {
	private String cid;
	private String name;
	private String mobile;
	private String phone;
	private String email;
	private String address;
	private Map<String, String> extendFields;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setExtendFields(Map<String, String> extendFields) {
		this.extendFields = extendFields;
	}
}

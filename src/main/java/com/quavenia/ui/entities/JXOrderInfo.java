/*
 * Serializable bean for one mall order: id, store logo URL, creation time and paid price, all kept
 * as strings exactly as given, with no parsing or formatting. Each getter returns null until its
 * setter runs.
 */
package com.quavenia.ui.entities;

import java.io.Serializable;

/**
 * 商城订单
 */
public class JXOrderInfo implements Serializable {

	private String orderId;
	private String storeLogoUrl;
	private String orderCreatTime;
	private String orderPayPrice;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getStoreLogoUrl() {
		return storeLogoUrl;
	}

	public void setStoreLogoUrl(String storeLogoUrl) {
		this.storeLogoUrl = storeLogoUrl;
	}

	public String getOrderCreatTime() {
		return orderCreatTime;
	}

	public void setOrderCreatTime(String orderCreatTime) {
		this.orderCreatTime = orderCreatTime;
	}

	public String getOrderPayPrice() {
		return orderPayPrice;
	}

	public void setOrderPayPrice(String orderPayPrice) {
		this.orderPayPrice = orderPayPrice;
	}
}

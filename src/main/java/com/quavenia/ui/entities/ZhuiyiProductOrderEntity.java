/*
 * Serializable bean grouping a shop name, its list of ZhuiyiProductEntity lines, the order total
 * and a status string.
 */
package com.quavenia.ui.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 商品订单
 */
public class ZhuiyiProductOrderEntity implements Serializable {

	private String shopName;
	private List<ZhuiyiProductEntity> productList;
	/**
	 * Total as given; it is not computed from productList.
	 */
	private String orderTotalPay;
	private String orderStatus;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public List<ZhuiyiProductEntity> getProductList() {
		return productList;
	}

	/**
	 * Keeps the list reference passed in, so later changes to that list show through
	 * getProductList.
	 */
	public void setProductList(List<ZhuiyiProductEntity> productList) {
		this.productList = productList;
	}

	public String getOrderTotalPay() {
		return orderTotalPay;
	}

	public void setOrderTotalPay(String orderTotalPay) {
		this.orderTotalPay = orderTotalPay;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}

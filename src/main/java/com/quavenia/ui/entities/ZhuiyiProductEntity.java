/*
 * Serializable bean for one product line of an order: name, description, price, quantity and image
 * URL. Price and quantity are strings, so no arithmetic or validation happens here; a caller that
 * totals an order has to parse them itself. Fields start null and the setters store whatever they
 * receive.
 */
package com.quavenia.ui.entities;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class ZhuiyiProductEntity implements Serializable {

	private String productName;
	private String productdescription;
	private String productPrice;
	private String productNum;
	private String productImgUrl;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductdescription() {
		return productdescription;
	}

	public void setProductdescription(String productdescription) {
		this.productdescription = productdescription;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductNum() {
		return productNum;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	public String getProductImgUrl() {
		return productImgUrl;
	}

	public void setProductImgUrl(String productImgUrl) {
		this.productImgUrl = productImgUrl;
	}
}

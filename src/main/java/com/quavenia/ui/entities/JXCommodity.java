/*
 * Serializable holder of a product card's four text fields; JXInitActivity shows title and
 * content, joined by a newline, when JXUiHelper holds one. Every field starts null.
 */
package com.quavenia.ui.entities;

import java.io.Serializable;

/**
 * 商品卡片（前置咨询信息）
 */
public class JXCommodity implements Serializable {

	private String title;
	private String content;
	private String imgUrl;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Holds the brush-kind enum that is passed when a painter is created.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl;

/**
 * 画笔属性
 */
public class DrawAttribute {

	/** 画笔种类：PEN_WATER 为以笔刷图片为笔尖的水彩笔 */
	public enum DrawStatus {
		PEN_WATER
	}
}

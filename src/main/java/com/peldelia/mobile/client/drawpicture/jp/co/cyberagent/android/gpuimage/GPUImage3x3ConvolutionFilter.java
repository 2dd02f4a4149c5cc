/*
 * Holds a row-major 3x3 kernel, starting as identity with only the centre at 1; the setter stores
 * the array it is given, without copying.
 */
package com.peldelia.mobile.client.drawpicture.jp.co.cyberagent.android.gpuimage;

/**
 * 3x3 卷积滤镜的基类：保存卷积核（按行排列的 9 个数）。原 OpenGL 渲染部分不在本工程中，
 * 按像素处理图片用 js.photosdk.filter.NativeFilters。
 */
public class GPUImage3x3ConvolutionFilter {

	private float[] convolutionKernel = { 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f };

	/** 滤镜初始化，子类在此设置参数 */
	public void onInit() {
	}

	public void setConvolutionKernel(float[] convolutionKernel) {
		this.convolutionKernel = convolutionKernel;
	}
}

package com.peldelia.emp.client.core.nativemodel;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 没有界面的原生对象（请求、下载、邮件、传感器等）的基类，不渲染。
 */
public class BaseOtherNative extends WidgetModel {

	private static final long serialVersionUID = 6404426305409542216L;

	/**
	 * No-argument constructor for creation by class name; context is assigned later.
	 */
	public BaseOtherNative() {
	}

	public BaseOtherNative(BaseActivity context) {
		this.context = context;
	}
}

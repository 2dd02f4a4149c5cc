/*
 * Base for objects that pages call into. Each one holds the page activity it serves.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 所有桥的基类，页面通过 EmpBridge.fireBridgeMethod 按名称调用桥的公共方法
 */
public abstract class BaseBridge {

	protected BaseActivity context;

	/**
	 * The context stays null until setContext is called.
	 */
	public BaseBridge() {
	}

	public BaseBridge(BaseActivity context) {
		this.context = context;
	}

	public BaseActivity getContext() {
		return context;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}
}

/*
 * A bridge subclass holding only the page context. It declares no methods of its own.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * 下载桥。下载、暂停、删除、续传见 EmpBridge 的 reStartDownFile/pauseDownFile/deleteDownFile
 */
public class DonwFileBridge extends BaseBridge {

	public DonwFileBridge(BaseActivity context) {
		super(context);
	}
}

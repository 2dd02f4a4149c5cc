/*
 * A context-only bridge that declares no methods beyond BaseBridge.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;

public class PageBridge extends BaseBridge {

	public PageBridge(BaseActivity context) {
		super(context);
	}
}

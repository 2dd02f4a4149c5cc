/*
 * A context-only bridge that declares no methods beyond BaseBridge.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;

public class GlobalDataBridge extends BaseBridge {

	public GlobalDataBridge(BaseActivity context) {
		super(context);
	}
}

/*
 * A context-only bridge that declares no methods beyond BaseBridge.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;

public class ServerBridge extends BaseBridge {

	public ServerBridge(BaseActivity context) {
		super(context);
	}
}

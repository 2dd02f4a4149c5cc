/*
 * A bridge with no methods of its own that only holds the page context.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;

public class ALIPayBridge extends BaseBridge {

	public ALIPayBridge(BaseActivity context) {
		super(context);
	}
}

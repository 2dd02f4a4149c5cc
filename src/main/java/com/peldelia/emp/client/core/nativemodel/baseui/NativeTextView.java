package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.Context;
import android.widget.TextView;

/**
 * NativeLabel 使用的文本控件
 */
public class NativeTextView extends TextView {

	public NativeTextView(Context context) {
		super(context);
	}
}

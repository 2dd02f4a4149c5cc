package com.peldelia.emp.client.core.nativemodel.mydefined.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 九宫格布局（nine_grid）中放置格子页（DragGridView）的容器
 */
public class ScrollLayoutDrag extends FrameLayout {

	public ScrollLayoutDrag(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

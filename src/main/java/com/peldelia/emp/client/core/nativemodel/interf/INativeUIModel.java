package com.peldelia.emp.client.core.nativemodel.interf;

import android.view.View;
import android.view.ViewGroup;

/**
 * 有界面的原生对象模型：设置布局参数，渲染，取得原生控件
 */
public interface INativeUIModel extends IModel {

	void setLayoutParams(ViewGroup.LayoutParams params);

	void render();

	View getNativeWidget();
}

/*
 * Builds a container widget and its subtree. add only records each child and links it back to this
 * container. render first builds the container through the base render, then, for each child in
 * the order added, makes its layout params, renders it and attaches its view. Tag lookup checks
 * this model first, then searches the children depth-first.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 容器控件模型的基类：add 只记录子模型，render 时依次为子模型建立布局参数、渲染并加入容器控件。
 */
public class BaseContainerUIModel extends BaseWidgetModel {

	private static final long serialVersionUID = -5157512337425262760L;

	protected List<BaseWidgetModel> children = new ArrayList<BaseWidgetModel>();
	private ViewGroup viewGroup = null;

	public BaseContainerUIModel(BaseActivity context) {
		super(context);
	}

	/** 记录子模型，此时子模型尚未渲染，不加入控件 */
	public void add(BaseWidgetModel child) {
		children.add(child);
		child.setParent(this);
	}

	@Override
	public void render() {
		super.render();
		// Children are rendered after the container, so getViewGroup already has a widget to add
		// them to.
		for (BaseWidgetModel child : children) {
			// createLayoutParams 可能切换容器（见 NativePanel），所以之后再取 viewGroup
			ViewGroup.LayoutParams params = createLayoutParams(child);
			child.setLayoutParams(params);
			child.render();
			addChildView(child);
		}
	}

	/** 把渲染好的子控件加入容器；以页面为子项的容器（如 ViewPager）可改为交给适配器 */
	protected void addChildView(BaseWidgetModel child) {
		getViewGroup().addView(child.getNativeWidget());
	}

	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public ViewGroup getViewGroup() {
		// Without an explicitly set group, the native widget itself must be a ViewGroup, or this
		// cast fails.
		return viewGroup != null ? viewGroup : (ViewGroup) getNativeWidget();
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public BaseWidgetModel findModelByTag(String tag) {
		BaseWidgetModel found = super.findModelByTag(tag);
		// The search stops at the first child subtree that matches, so when tags are duplicated
		// the earliest-added child wins.
		for (int i = 0; found == null && i < children.size(); i++) {
			found = children.get(i).findModelByTag(tag);
		}
		return found;
	}
}

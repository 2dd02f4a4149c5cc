package com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 侧滑菜单：第一个子控件是菜单，从左侧滑出，其余是内容。菜单宽menuWidth（dp，默认240）。
 * openMenu/closeMenu/toggleMenu，打开、关闭时触发onOpenMenu、onCloseMenu
 */
public class NativeSideMenu extends BaseContainerUIModel {

	private static final long serialVersionUID = 1L;
	private View menu;

	public NativeSideMenu(BaseActivity context) {
		super(context);
		this.setType("emp-sideMenu");
	}

	@Override
	public void creatUi() {
		setNativeWidget(new FrameLayout(context));
	}

	@Override
	public void render() {
		super.render();
		menu = children.get(0).getNativeWidget();
		menu.bringToFront();
		menu.setVisibility(View.GONE);
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		if (child != children.get(0)) {
			return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		String width = getFinalProperty("menuWidth");
		return new FrameLayout.LayoutParams(Tools.dip2px(context, Tools.isStrEmpty(width) ? "240" : width),
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public String isMenuOpen() {
		return String.valueOf(menu.getVisibility() == View.VISIBLE);
	}

	public void openMenu() {
		if (menu.getVisibility() != View.VISIBLE) {
			slide(true);
			EventManager.callBack(context, getModelId() + "onOpenMenu", "");
		}
	}

	public void closeMenu() {
		if (menu.getVisibility() == View.VISIBLE) {
			slide(false);
			EventManager.callBack(context, getModelId() + "onCloseMenu", "");
		}
	}

	public void toggleMenu() {
		if (Boolean.parseBoolean(isMenuOpen())) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	/** 菜单平移滑入、滑出，滑出后隐藏 */
	private void slide(final boolean open) {
		float hidden = -Math.max(menu.getWidth(), menu.getLayoutParams().width);
		if (open) {
			menu.setTranslationX(hidden);
			menu.setVisibility(View.VISIBLE);
		}
		menu.animate().translationX(open ? 0 : hidden).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!open) {
					menu.setVisibility(View.GONE);
				}
			}
		});
	}
}

package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 标签页：android TabHost，每个子控件是一个标签页。标签文字取tabItems[i].title，没有时取子控件的title；
 * position为"bottom"时标签在下方；selectTabId为选中序号，切换时触发onChange(旧序号,新序号)
 */
public class NativeTabHost extends BaseContainerUIModel {

	private static final long serialVersionUID = 1L;
	private TabHost tabHost;
	private int current = 0;

	public NativeTabHost(BaseActivity context) {
		super(context);
		this.setType("emp-tabHost");
	}

	@Override
	public void creatUi() {
		if (tabHost == null) {
			tabHost = new TabHost(context);
			LinearLayout box = new LinearLayout(context);
			box.setOrientation(LinearLayout.VERTICAL);
			TabWidget tabWidget = new TabWidget(context);
			tabWidget.setId(android.R.id.tabs);
			FrameLayout content = new FrameLayout(context);
			content.setId(android.R.id.tabcontent);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
			box.addView(content, contentParams);
			box.addView(tabWidget, "bottom".equals(getFinalProperty("position")) ? 1 : 0);
			tabHost.addView(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tabHost.setup();
			setNativeWidget(tabHost);
			setViewGroup(content);
		}
	}

	@Override
	public void render() {
		super.render();
		JSONArray tabItems = getPropertyJSONArray("tabItems");
		for (int i = 0; i < children.size(); i++) {
			BaseWidgetModel child = children.get(i);
			View page = child.getNativeWidget();
			if (page.getId() == View.NO_ID) {
				page.setId(View.generateViewId());
			}
			String title = tabItems != null && i < tabItems.size() ? tabItems.getJSONObject(i).getString("title")
					: child.getProperty("title");
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(title == null ? "" : title).setContent(page.getId()));
		}
		setSelectTabId(getFinalProperty("selectTabId"));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int old = current;
				current = tabHost.getCurrentTab();
				EventManager.callBack(context, getModelId() + "onChange", old, current);
			}
		});
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public String getSelectTabId() {
		return String.valueOf(tabHost.getCurrentTab());
	}

	public void setSelectTabId(String index) {
		if (!Tools.isStrEmpty(index)) {
			tabHost.setCurrentTab(Integer.parseInt(index));
			current = tabHost.getCurrentTab();
		}
	}
}

package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 标签页：一排标签加一个页面区，每个子控件是一页，只显示选中的一页。标签文字取tabItems[i].title；
 * position为"bottom"时标签在下方；selectTabId为选中序号（默认0），切换时触发onChange(旧序号,新序号)
 */
public class NativeTabHost extends BaseContainerUIModel {

	private static final long serialVersionUID = 1L;
	private LinearLayout bar;
	private int current = -1;

	public NativeTabHost(BaseActivity context) {
		super(context);
		this.setType("emp-tabHost");
	}

	@Override
	public void creatUi() {
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		bar = new LinearLayout(context);
		FrameLayout content = new FrameLayout(context);
		box.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		box.addView(bar, "bottom".equals(getFinalProperty("position")) ? 1 : 0);
		setNativeWidget(box);
		setViewGroup(content);
	}

	@Override
	public void render() {
		super.render();
		JSONArray tabItems = getPropertyJSONArray("tabItems");
		for (int i = 0; i < children.size(); i++) {
			TextView tab = new TextView(context);
			tab.setText(tabItems.getJSONObject(i).getString("title"));
			tab.setGravity(Gravity.CENTER);
			int pad = Tools.dip2px(context, 10f);
			tab.setPadding(pad, pad, pad, pad);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectTabId(String.valueOf(index));
				}
			});
			bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		String select = getFinalProperty("selectTabId");
		select(Tools.isStrEmpty(select) ? 0 : Integer.parseInt(select));
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** 显示第index页，选中的标签文字为蓝色 */
	private void select(int index) {
		for (int i = 0; i < children.size(); i++) {
			children.get(i).getNativeWidget().setVisibility(i == index ? View.VISIBLE : View.GONE);
			((TextView) bar.getChildAt(i)).setTextColor(Color.parseColor(i == index ? "#3399FF" : "#666666"));
		}
		current = index;
	}

	public String getSelectTabId() {
		return String.valueOf(current);
	}

	public void setSelectTabId(String index) {
		int old = current;
		select(Integer.parseInt(index));
		if (old != current) {
			EventManager.callBack(context, getModelId() + "onChange", old, current);
		}
	}
}

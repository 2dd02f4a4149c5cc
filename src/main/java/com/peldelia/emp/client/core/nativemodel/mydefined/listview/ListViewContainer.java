package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;

/**
 * 列表控件的外层容器。使用下拉刷新控件时装入含 pull_refresh_list 的布局；否则由 NativeListView
 * 放入 EmpListView（listviewBody，包在 snapshot 中），下拉头部（addHead）在列表上方。
 */
public class ListViewContainer extends LinearLayout {

	public EmpListView listviewBody;
	public View snapshot;
	/** 下拉头部，高度随下拉变化，0 为收起 */
	View head;

	public ListViewContainer(BaseActivity context, boolean pullToRefresh) {
		super(context);
		setOrientation(VERTICAL);
		if (pullToRefresh) {
			LayoutInflater.from(context).inflate(R.layout.listview_pull_refresh, this);
		}
	}

	/** 在列表上方放入收起的下拉头部 */
	public void addHead(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = 0;
		head = view;
		addView(view, 0, params);
	}
}

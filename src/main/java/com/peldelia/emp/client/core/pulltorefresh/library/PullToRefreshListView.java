/*
 * Pull-to-refresh list whose prompts are the list's own header and footer views.
 */
package com.peldelia.emp.client.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带下拉刷新/上拉加载的 ListView。提示区是列表的头部和尾部视图，所以数据行的位置从 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Passing false makes the header and footer unselectable, so clicks on them are not
		// treated as item clicks.
		listView.addHeaderView(headerLayout, null, false);
		listView.addFooterView(footerLayout, null, false);
		return listView;
	}

	@Override
	protected void onFooterResized() {
		// Selecting the last position, which is the footer, keeps the growing footer in view while
		// it is pulled up.
		getRefreshableView().setSelection(getRefreshableView().getCount() - 1);
	}
}

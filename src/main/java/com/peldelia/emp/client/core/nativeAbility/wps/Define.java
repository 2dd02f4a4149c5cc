package com.peldelia.emp.client.core.nativeAbility.wps;

/**
 * 全局开关
 */
public class Define {

	/** 列表控件是否使用下拉刷新控件（PullToRefreshListView），否则用 EmpListView */
	public static boolean isNewListViewFresh = false;
}

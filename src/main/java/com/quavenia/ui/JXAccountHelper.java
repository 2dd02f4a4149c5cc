/*
 * Reads the cid from the IM manager's customer config, turning both a missing config and an empty
 * cid into null so callers test only one case.
 */
package com.quavenia.ui;

import android.text.TextUtils;

import com.quavenia.im.chat.common.entity.JXCustomerConfig;
import com.quavenia.im.chat.manager.JXImManager;

public class JXAccountHelper {

	/**
	 * 客户配置中的 cid（页面通过 JiaXinSDKApiBridge 设置），没有时为 null
	 */
	public static String getCustomerConfigCid() {
		JXCustomerConfig config = JXImManager.Config.getInstance().getCustomerConfig();
		return config == null || TextUtils.isEmpty(config.getCid()) ? null : config.getCid();
	}
}

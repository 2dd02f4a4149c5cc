/*
 * Wraps the base context before attach, so a language held in JXUiHelper applies to every resource
 * the screen loads; null leaves the system language.
 */
package com.quavenia.ui.view;

import android.app.Activity;
import android.content.Context;

import com.quavenia.ui.JXUiHelper;
import com.quavenia.ui.utils.JXContextWrapper;

/**
 * 客服界面的基类，按 JXUiHelper 的语言显示
 */
public class JXBaseActivity extends Activity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(JXContextWrapper.wrap(newBase, JXUiHelper.getInstance().getLanguge()));
	}
}

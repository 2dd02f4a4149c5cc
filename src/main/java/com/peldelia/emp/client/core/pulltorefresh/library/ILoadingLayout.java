/*
 * Labels and images of the pull-to-refresh prompt that callers may change.
 */
package com.peldelia.emp.client.core.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * 下拉/上拉提示区的文字和图片设置
 */
public interface ILoadingLayout {

	/**
	 * An empty label hides the secondary line, as the LoadingLayout implementation does.
	 */
	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	/** 是否显示提示文字 */
	void setLabelShowOrHide(boolean show);

	/** 是否显示图片 */
	void setImageShowOrHide(boolean show);
}

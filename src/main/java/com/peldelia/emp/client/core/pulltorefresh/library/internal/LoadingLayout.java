/*
 * A prompt row for a pull-to-refresh list, made of an arrow image, a spinner hidden until
 * refreshing, a main label and an optional second line. The owner sets its height through
 * setContentHeight and moves it through pull, refreshing and reset. The showImage flag decides
 * whether the arrow or spinner may appear in those states.
 */
package com.peldelia.emp.client.core.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldelia.emp.client.core.pulltorefresh.library.ILoadingLayout;

/**
 * 列表头部（下拉）或尾部（上拉）的提示区：箭头图片或加载圈、提示文字、最后更新时间。
 * 高度随拖动距离变化，0 为收起。
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private ImageView image;
	private ProgressBar progress;
	private TextView label;
	private TextView subLabel;
	/**
	 * This flag outlives individual calls: reset and refreshing read it again each time.
	 */
	private boolean showImage = true;
	private CharSequence pullLabel, releaseLabel, refreshingLabel;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		setGravity(Gravity.CENTER);
		image = new ImageView(context);
		image.setImageResource(header ? android.R.drawable.arrow_down_float : android.R.drawable.arrow_up_float);
		addView(image);
		progress = new ProgressBar(context);
		progress.setVisibility(View.GONE);
		// The spinner is sized at twice the default arrow's intrinsic size.
		addView(progress, new LayoutParams(image.getDrawable().getIntrinsicWidth() * 2, image.getDrawable().getIntrinsicHeight() * 2));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(20, 0, 0, 0);
		label = new TextView(context);
		subLabel = new TextView(context);
		subLabel.setVisibility(View.GONE);
		texts.addView(label);
		texts.addView(subLabel);
		addView(texts);
		pullLabel = header ? "下拉刷新" : "上拉加载更多";
		releaseLabel = header ? "松开刷新" : "松开加载";
		refreshingLabel = header ? "正在刷新..." : "正在加载...";
		// List parameters are used because the row is added to a ListView as a header or footer. A
		// height of 0 starts it collapsed.
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// reset sets the starting height, visibility and label.
		reset();
	}

	/** 高度总是布局参数中的高度（ListView 对高度 0 的子项不按 0 测量） */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to the stored layout height in exact mode, so the row really
		// collapses at 0 and grows as dragged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
	}

	public int getContentHeight() {
		return getLayoutParams().height;
	}

	public void setContentHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	/** 拖动中：未到 release 距离显示下拉提示，到了显示松开提示 */
	public void pull(boolean release) {
		label.setText(release ? releaseLabel : pullLabel);
		// At the release distance, rotating the arrow by 180 degrees points it the other way.
		image.setRotation(release ? 180 : 0);
	}

	public void refreshing() {
		label.setText(refreshingLabel);
		image.setVisibility(View.GONE);
		// The spinner replaces the arrow, but only when images are allowed.
		progress.setVisibility(showImage ? View.VISIBLE : View.GONE);
	}

	public void reset() {
		setContentHeight(0);
		progress.setVisibility(View.GONE);
		image.setVisibility(showImage ? View.VISIBLE : View.GONE);
		// pull(false) restores the pull label and the unrotated arrow.
		pull(false);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence text) {
		subLabel.setText(text);
		subLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		// The pull label is shown at once. The release and refreshing labels below are only stored
		// and appear at the next pull or refreshing call.
		label.setText(pullLabel);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	@Override
	public void setLabelShowOrHide(boolean show) {
		label.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setImageShowOrHide(boolean show) {
		showImage = show;
		// The flag is saved as well as applied, so the choice holds after the next reset or
		// refresh.
		image.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}

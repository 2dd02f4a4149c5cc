/*
 * Builds an untitled dialog for the given activity. When the type is "CustomDialog" and a view has
 * been set through setView, the dialog shows that view on a transparent window. In every other
 * case it shows a bare progress spinner.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * NativeDialog 使用的对话框：CustomDialog 为无标题、透明窗口、内容为脚本控件的对话框，
 * 其它类型为加载中对话框。
 */
public class MyDialog {

	private BaseActivity context;
	private View view;
	private ViewGroup.LayoutParams params;

	public MyDialog(BaseActivity context) {
		this.context = context;
	}

	public void setView(View view, String type, ViewGroup.LayoutParams params) {
		this.view = view;
		this.params = params;
	}

	public Dialog create(String dialogType) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The custom path needs both the type and a view. A null view falls through to the spinner
		// even for "CustomDialog".
		if ("CustomDialog".equals(dialogType) && view != null) {
			// The transparent window background lets the script control's own shape and colours
			// show instead of the default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// params 只作用于外层框，控件保留渲染时设定的宽高
			FrameLayout frame = new FrameLayout(context);
			frame.addView(view);
			dialog.setContentView(frame, params);
		} else {
			// Any other type, including null, ends up here.
			dialog.setContentView(new ProgressBar(context));
		}
		return dialog;
	}
}

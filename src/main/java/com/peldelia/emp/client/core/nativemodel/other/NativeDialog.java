/*
 * Shows a dialog whose content is a UI model built from the JSON in the "view" property.
 * dialogBase re-reads the view and the two cancel properties, builds the view and creates the
 * dialog through MyDialog using dialogType. It then pushes the dialog onto dialogList and shows
 * it, and close dismisses the most recently shown one. Script code is told through
 * customDialogShowed, raised just before show, and customDialogClosed, raised on every dismiss.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;

public class NativeDialog extends BaseWidgetModel {
	private static final long serialVersionUID = -2805676131094928196L;
	private String viewModel;
	private Dialog d = null;
	private boolean canceledOnTouchOutside = false;
	private boolean canceledOnBackkeyPress = true;
	private String dialogType;
	/**
	 * Open dialogs in the order shown; close works from the end like a stack.
	 */
	private ArrayList<Dialog> dialogList = new ArrayList<Dialog>();
	public NativeDialog(BaseActivity context) {
		super(context);
		this.setType("emp-dialog");
		setView(getFinalProperty("view"));
	}
	
	@Override
	public void render() {
		super.render();
		setView(getFinalProperty("view"));
		
	}
	
	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(String value) {

	}

	public void show(){
		
		dialogBase();
		
		
	}
	
	/**
	 * 设置dialog的主体控件
	 * @param md
	 * json字符串形式
	 */
	public void setView(String  md){
		this.viewModel=md;
	}
	
	private View createView(){
		View nativeWidget = null;
		try {
			JSONObject jsonObject = JSONObject.parseObject(viewModel);
			// The activity builds the widget model from the JSON; invalid JSON is printed and
			// leaves the returned view null.
			INativeUIModel model = context.createUIModel(jsonObject);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			model.setLayoutParams(params);
			model.render();
			nativeWidget = model.getNativeWidget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nativeWidget;
		
	}
	
	/**
	 * 关闭dialog
	 */
	public void close(){
		int i = this.dialogList.size()-1;
		if (i < 0) {
			return;
		}
		
		Dialog temp = this.dialogList.get(i);
		
		// If no view has focus, getCurrentFocus yields null and the exception is caught. The
		// finally block still dismisses and removes the dialog, so the entry is dropped even when
		// hiding the keyboard fails.
		try {
			InputMethodManager imm = (InputMethodManager) this.context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (temp != null) {
				imm.hideSoftInputFromWindow(temp.getCurrentFocus()
						.getWindowToken(), 0);
			}
		} catch (Exception e) {
			return;
		}finally{
			if(temp!=null)
				temp.dismiss();
			this.dialogList.remove(i);
		}
	}
	
	/**
	 * 创建自定义dialog
	 */
	public void dialogBase(){

		MyDialog dialog = new MyDialog(context);
		
		setView(getFinalProperty("view"));
		setCanceledOnTouchOutside(getFinalProperty("canceledOnTouchOutside"));
		setCanceledOnBackkeyPress(getFinalProperty("canceledOnBackkeyPress"));
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View v = createView();	
		
		// The built view is attached only for "CustomDialog"; dialogs of other types are created
		// without it.
		if("CustomDialog".equals(dialogType)){
			dialog.setView(v, "CustomDialog",layoutParams);
		}
		
		d=dialog.create(dialogType);	
		
		this.dialogList.add(d);

		d.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				EventManager.callBack(context, getModelId()+"customDialogClosed", "");
			}
		});
		
		d.setCanceledOnTouchOutside(canceledOnTouchOutside);
		
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (!canceledOnBackkeyPress) {
						return true;
					}
				}				
				return false;
			}
		});
		
		EventManager.callBack(context, getModelId()+"customDialogShowed","");

		d.show();

	}
	
	/**
	 * 设置点击外部dialog是否关闭
	 * @param canceledOnTouchOutside
	 * 点击外部dialog是否关闭，默认false
	 */
	public void setCanceledOnTouchOutside(String canceledOnTouchOutside) {	
		// Only null keeps the previous value; any text other than "true" sets false.
		if(canceledOnTouchOutside != null){
			this.canceledOnTouchOutside = Boolean.parseBoolean(canceledOnTouchOutside);
		}
	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}
	
	
	/**
	 * 设置回退键是否能关闭dialog
	 * @param canceledOnBackkeyPress
	 */
	public void setCanceledOnBackkeyPress(String  canceledOnBackkeyPress){
		// Empty input keeps the current setting, which starts as true.
		if(!Tools.isStrEmpty(canceledOnBackkeyPress)){
			this.canceledOnBackkeyPress=Boolean.parseBoolean(canceledOnBackkeyPress);
		}
	}
			

}

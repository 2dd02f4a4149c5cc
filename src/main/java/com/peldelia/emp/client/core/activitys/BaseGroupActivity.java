/*
 * Keeps a tab's page history. Each page is an embedded activity started through a
 * LocalActivityManager under its url as id. Its window view is added to a ViewFlipper while the
 * url is pushed on a TabStack. The two are changed together: switchActivity adds one view and
 * pushes one url, and back and clearStack remove views and pop entries. onCreate opens the page
 * named by the launching intent's "url" extra. When one page or fewer is left, back hands the
 * press to the parent activity.
 */
package com.peldelia.emp.client.core.activitys;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.uitl.Log4j;

public class BaseGroupActivity extends BaseActivity {

	/**
	 * 逻辑视图容器，保存View的集合
	 */
	protected ViewFlipper vf;

	/**
	 * 历史堆栈，保存url的集合
	 */
	protected TabStack stack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True puts the manager in single-activity mode; dispatchCreate passes the saved state on
		// to the embedded activities.
		mactivityGroup = new LocalActivityManager(this, true);
		mactivityGroup.dispatchCreate(savedInstanceState);
		setContentView(R.layout.tab_content);
		stack = new TabStack();
		vf = (ViewFlipper) this.findViewById(R.id.content);
		
		Intent intent = this.getIntent();
		if (intent != null) {
			String url = intent.getStringExtra("url");
			String pramas = intent.getStringExtra("jsonData");
			// A missing "jsonData" extra becomes an empty JSON object, so pages always get
			// parseable parameters.
			if(pramas==null){pramas ="{}";}
			if (null != url) {
				url = getReallyPage(url);
				switchActivity(url, pramas, R.anim.push_left_in,
						R.anim.push_left_out);
			}

		}

	}

	public void switchActivity(String url, String json, int AnimIn, int AnimOut) {
		// When no ActivityModel is registered under "utile", the intent carries no class or
		// extras.
		ActivityModel mobel = ((App) getApplicationContext())
				.getInstance("utile");
		Intent intent = new Intent();
		if (null != mobel) {
			intent.setClassName(getPackageName(), mobel.getClassName());
			intent.putExtra("jsonData", json);
			intent.putExtra("jsUrl", url);
			intent.putExtra("model", mobel.getClassName());
			mobel.setUsed(true);
		}
		// The url serves as the embedded activity's id, so doTabBack can later look the activity
		// up by a stack entry.
		Window window = getMactivityGroup().startActivity(url, intent);
		View v = window.getDecorView();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		v.setLayoutParams(param);
		
		
		
		// If an animation resource is missing, the flipper keeps its previous animations and the
		// page still opens.
		try {
			vf.setInAnimation(AnimationUtils.loadAnimation(this, AnimIn));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this, AnimOut));
		} catch (Resources.NotFoundException e) {
		}

		vf.addView(v);
		// The new view is the flipper's last child, so showNext brings it on screen.
		vf.showNext();
		stack.push(url);
	}

	/**
	 * 返回方法。
	 * 
	 * @param url
	 *            TAB页面中的子页面，如果传了此参数，就会将url之上的view全部remove
	 * @param json
	 *            要返回的json参数
	 */
	public void back(String url, String json) {

		if (stack.size() > 1) {
			vf.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			if (null == url) {
				// The previous view is shown first, then the last child and its stack entry are
				// removed together.
				vf.showPrevious();
				vf.removeViewAt(stack.size() - 1);
				stack.pop();
			} else {
				if (stack.size() == 0)
					return;
				int start = stack.getIndexByViewsName(getReallyPage(url));
				if (start != -1) {
					// clearStack(start - 1) removes start views from the top; with 5 views and
					// start 2, it removes the children at indexes 3 and 4.
					clearStack(start - 1);
					vf.showNext();
					this.doTabBack(json);

				} else {
					AppException.raise("tab 页签中不存在"
							+ url);
				}

			}

		} else {
			((BaseActivity) getParent()).pressBackKey();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (stack.size() > 1) {
				back(null, "{}");
			} else {
				// Returning false lets the system handle the back key when only the root page
				// remains.
				result = false;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 清屏到初始视图
	 */
	public void clearStack() {
		vf.removeAllViews();
		stack.clear();

	}

	/**
	 * 清屏到指定页面
	 * 
	 * @param tag
	 *            移除栈顶的 tag + 1 个页面
	 */
	public void clearStack(int tag) {
		// Removes the top tag + 1 children; with 4 views and tag 1, removeViews(2, 2) drops the
		// children at indexes 2 and 3.
		vf.removeViews(stack.size() - (tag + 1), tag + 1);
		stack.popSome(tag);
	}

	public void goBackInTab(String url, String json, boolean paramIsObject) {
		back(url, json);
	}
	
	public void doTabBack(String json){
		
		String first = stack.getFirst();
		Log4j.debug(first);
		// The first stack entry is a url used as an activity id in switchActivity, so this finds
		// that page's embedded activity.
		BaseActivity baseAct = (BaseActivity) getMactivityGroup().getActivity(first);
		Log4j.debug( baseAct.toString() );
		Log4j.debug(json);
		baseAct.fireOnBackEvent(json, false);
		
		
		
	}
}

/*
 * Widget model of type "emp-tab" that joins a GridView tab bar, a one-tab-wide indicator strip and
 * a MyViewPager into the inflated LinearLayout. render parses "tabItems" and "selectTabId"
 * (default "0") and builds the bar and the page widget from "tabPage". It then pulls the pager out
 * of that widget, orders bar, strip and pager by "position", and selects the start tab.
 * selectTabId is the state every switch shares: switchPage reads it as the old index, stores the
 * new one, focuses the bar item, fires "onChange" and slides the strip by tabWidth per index.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.MyViewPager;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 切換面板
 * 
 */
public class NativeTab extends BaseContainerUIModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Native widget of the "tabPage" model; used only to find the pager inside it and detach it.
	 */
	private FrameLayout viewPager = null;
	private MyViewPager pager = null;
	private View nativeView = null;
	/**
	 * Parsed "tabItems"; its size sets the bar's column count and tabWidth.
	 */
	private JSONArray tabItems;

	private GridView gvBottomBar;
	private TabItemAdapter tabItemAdapter;
	private String tabBarPosition = "bottom";

	/**
	 * Selected index as a decimal string; switchPage parses it for the previous index.
	 */
	private String selectTabId;
	private LinearLayout line = null;

	/**
	 * Screen width / tab count in pixels, e.g. 1080 / 4 = 270; the strip moves in steps of this.
	 */
	private int tabWidth = 0;

	private boolean enableScroll = true;

	private boolean user_define_item = false;

	public NativeTab(BaseActivity context) {
		super(context);
		this.setType("emp-tab");
	}

	@Override
	public void creatUi() {		
		// 初始化tablayout		
		this.nativeView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.linear, null);
		setNativeWidget(nativeView);
	}

	@Override
	public void render() {
		super.render();

		// A tabItems parse failure is printed and passed to AppException.raise.
		try {
			tabItems = JSONArray.parseArray(getProperty("tabItems"));
			selectTabId = getProperty("selectTabId");
			if(selectTabId == null){
				selectTabId = "0";
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			AppException.raise("tabItems failed!!!!");
		}

		// Order matters: initTabItems needs tabItems, setTabPage creates viewPager for the pager
		// lookup, and tabBarPosition must be set before the children are added below.
		initTabItems();
		this.setTabPage(getFinalProperty("tabPage"));
		this.setTabBarPosition(getFinalProperty("position"));
		this.setEnableScroll(getFinalProperty("enableScroll"));
		//吧viewPager设置权重，让viewPager占据剩余空间的全部
		pager = (MyViewPager) viewPager.findViewById(R.id.viewPager);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		pager.setLayoutParams(params);
		pager.setEnableScroll(enableScroll);
		// Keeps one page on each side of the current one built.
		pager.setOffscreenPageLimit(1);
		
		// The pager still has the page widget as parent and must be detached before nativeView can
		// add it. With "bottom" the order is pager, strip, bar; any other position value gives
		// bar, strip, pager.
		viewPager.removeView(pager);
		
		// 指示条放在标签栏靠页面的一侧
		if ("bottom".equals(tabBarPosition)) {
			((LinearLayout) nativeView).addView(pager);
			((LinearLayout) nativeView).addView(initScroller());
			((LinearLayout) nativeView).addView(gvBottomBar);
		} else {
			((LinearLayout) nativeView).addView(gvBottomBar);
			((LinearLayout) nativeView).addView(initScroller());
			((LinearLayout) nativeView).addView(pager);
		}
		
		// At start old and new index are equal, e.g. "2" animates the strip from 2 × tabWidth to
		// itself, placing it under tab 2, and fires onChange with 2 and 2.
		switchPage(Integer.parseInt(selectTabId));
	}
	
	public void setTabPage(String tabPage) {
		if(!Tools.isStrEmpty(tabPage)) {
			JSONObject json = JSONObject.parseObject(tabPage);
			initViewPager(json);
		}
	}
	public void setTabBarPosition(String position) {
		if(!Tools.isStrEmpty(position)) {
			this.tabBarPosition = position;
		}
	}

	private LinearLayout initScroller(){
		//获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics ();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		tabWidth = screenW / tabItems.size();
		line = new LinearLayout(context);
		
		String scrollerColor = this.getFinalProperty("scrollToolColor");
		String scrollerHeight = this.getFinalProperty("scrollToolHeight");
		if (scrollerColor != null && !"".equals(scrollerColor)) {
			line.setBackgroundColor(Color.parseColor(scrollerColor));
		}else {
			line.setBackgroundColor(Color.parseColor("#ff00ff"));
		}
		
		// Default strip height 2, passed through Tools.dip2px for both the strip and its
		// full-width holder; a "scrollToolHeight" value replaces it.
		int height = 2;
		if (scrollerHeight != null && !"".equals(scrollerHeight)) {
			height = Integer.parseInt(scrollerHeight);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth,Tools.dip2px(context, height));
		line.setLayoutParams(params);
		
		// Full-width holder, so the strip, one tab wide, starts at the left edge and can be
		// shifted by animation.
		LinearLayout line_parent = new LinearLayout(context);
		
		if (!Tools.isStrEmpty(getFinalProperty("background"))) {
			line_parent.setBackgroundColor(Color.parseColor(getFinalProperty("background")));
		}
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Tools.dip2px(context, height));
		line_parent.setLayoutParams(params2);
		line_parent.addView(line);
		
		return line_parent;
	}
	private void initViewPager(JSONObject childJson) {
		// The model is rendered, tagged "inTab" and given this tab as parent, and its widget must
		// be a FrameLayout. A JSONException is printed and leaves viewPager unchanged.
		try {
			BaseWidgetModel model = (BaseWidgetModel) context.createUIModel(
							childJson, null);
			model.render();
			model.setTag("inTab");	
			model.setParent(this);
			this.viewPager = (FrameLayout)model.getNativeWidget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initTabItems() {
		gvBottomBar = new GridView(context);

		String itemHeight = this.getFinalProperty("itemHeight");
		LinearLayout.LayoutParams params= null;
		if (itemHeight != null) {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, Tools.dip2px(context, itemHeight));
		}else {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		gvBottomBar.setLayoutParams(params);
		
		// 底部菜单背景
		String menueBackground = getFinalProperty("menueBackground");
		if (menueBackground != null) {
			ImageUtil.getIImageCache(this.context).setViewsBackGround(gvBottomBar, menueBackground);
		}
		
		String menueBackgroundColor = getFinalProperty("background");
		if (menueBackgroundColor != null) {
			gvBottomBar.setBackgroundColor(Color.parseColor(menueBackgroundColor));
		}
		
		// One column per tab, so all tabs share a single row.
		gvBottomBar.setNumColumns(tabItems.size());

		// 选中背景颜色
		if (getFinalProperty("selectedBackground") == null) {
			gvBottomBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		} else {
			gvBottomBar.setSelector(new ColorDrawable(Color.parseColor(getFinalProperty("selectedBackground"))));
		}
		
		gvBottomBar.setGravity(Gravity.CENTER);
		gvBottomBar.setVerticalSpacing(0);

		String tab_selected_image = getFinalProperty("backgroundSelImage");
		String tab_selected_color = getFinalProperty("selectedBackground");
		String tab_text_color = getFinalProperty("textColor");
		String tab_text_size = getFinalProperty("textSize");
		
		// Empty unless the first tab item carries an itemView.
		List<View> views = initUserDefineItems();
		tabItemAdapter = new TabItemAdapter(getContext(), tabItems,views, tab_selected_image,tab_selected_color,tab_text_color,tab_text_size);
		gvBottomBar.setAdapter(tabItemAdapter);

		gvBottomBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				  NativeTab.this.switchPage(position);
			}
		});


	}

	/**
	 * 初始化用户的自定义页面
	 */
	private List<View> initUserDefineItems() {
		List<View> views = new ArrayList<View>();
		// Only the first item decides; when it has an itemView, every item's itemView is parsed,
		// rendered and added as a child model of this tab.
		String viewStr = tabItems.getJSONObject(0).getString("itemView");
		if (viewStr == null || "".equals(viewStr)) {
			return views;
		}else {
			user_define_item = true;
		}
		
		Log.d("tab", "用户自定义item内容" + tabItems.toJSONString());

		for(int i=0;i<tabItems.size(); i++) {
			JSONObject json;
			try {
				json = JSONObject.parseObject(tabItems.getJSONObject(i).getString("itemView"));
				BaseWidgetModel model = (BaseWidgetModel) context.createUIModel(json, null);
				this.add(model);
				model.render();
				View view = model.getNativeWidget();
				views.add(view);
			} catch (JSONException e) {
				// A JSONException skips that item's view, so the list can then be shorter than
				// tabItems.
				e.printStackTrace();
			}
		}

		return views;
	}

	/**
	 * Records the index, focuses the tab and moves the indicator from the previous index to the
	 * new one before changing the page.
	 */
	public void switchPage(int id) {
		// E.g. selectTabId "1" and id 3 give old 1, a strip move from 270 to 810 with tabWidth
		// 270, and selectTabId "3".
		int old = Integer.parseInt(selectTabId);
		this.selectTabId = "" + id;
		tabItemAdapter.setFocus(id);
        this.switchItemLine(old, id);
		pager.setCurrentItem(id);
		pager.setCurrentItem(id, false);
		// The last branch reads the pager's current item: if it is one before or after id the move
		// is animated, otherwise the pager jumps without animation.
		final int c = pager.getCurrentItem();
		if (c + 1 == id || c - 1 == id) {
			pager.setCurrentItem(id);
		} else {
			pager.setCurrentItem(id, false);
		}
	}
	
	public void setEnableScroll(String enableScroll){
		// Empty keeps the default true; any value other than "true", ignoring case, disables
		// swiping.
		if(!Tools.isStrEmpty(enableScroll)) {
			this.enableScroll = Boolean.parseBoolean(enableScroll);
		}
	}


	/**
	 * Updates the bar focus and strip like switchPage, but leaves selectTabId and the pager
	 * untouched.
	 */
	public void switchItem(int oldIndex, int newIndex) {
		tabItemAdapter.setFocus(newIndex);
		this.switchItemLine(oldIndex, newIndex) ;
	}
	
	public void  switchItemLine(int oldIndex, int currIndex){

		EventManager.callBack(getContext(), getModelId() + "onChange", oldIndex, currIndex);
		Animation animation = null;

		// A TranslateAnimation only shifts the drawing while the strip's layout stays at x 0, so
		// each move is drawn from oldIndex × tabWidth to currIndex × tabWidth, and setFillAfter
		// keeps it at the end point.
		animation = new TranslateAnimation(this.tabWidth*oldIndex, this.tabWidth*currIndex, 0, 0);

		animation.setFillAfter(true);
		animation.setDuration(150);
		if (line != null) {
			line.startAnimation(animation);
		}
	}
	
	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}



	public String getSelectTabId() {
		return selectTabId;
	}

	public void setSelectTabId(String selectTabId) {
		this.selectTabId = selectTabId;
	}
	
	/**
	 * Expects JSON with tipText and tabIndex; the tip view is the R.id.tip child of that grid
	 * cell, cast to EditText.
	 */
	public void setTipText(String json){
		Log.d("nativeTab","设置tip提示信息 ，下传数据为："+json);
		JSONObject object = JSONObject.parseObject(json);
		String tipText = object.getString("tipText");
		String tabIndex = object.getString("tabIndex");
		//按index查找提示控件，index从0开始
		EditText text = (EditText) gvBottomBar.getChildAt(Integer.parseInt(tabIndex)).findViewById(R.id.tip);
		text.setText(tipText);
	}



}

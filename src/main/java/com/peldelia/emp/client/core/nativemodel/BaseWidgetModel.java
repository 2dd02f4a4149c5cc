/*
 * Turns a model's string properties into a configured Android view. render calls the subclass's
 * creatUi, stops if no widget was made, and otherwise applies each property through a setter that
 * ignores empty values; dp sizes go through dip2px. Layout params come from the parent container
 * when it set them, and the margin, position and weight setters act only when the params are of
 * the matching layout type. Border and background values are kept in fields so processBorder can
 * rebuild a single drawable from all of them.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 所有界面控件模型的基类。render() 先调用 creatUi() 建立原生控件，再把通用属性（宽高、内外边距、
 * 显示、透明度、事件、最小尺寸、位置、权重、边框、圆角、背景）作用到控件上。
 */
public class BaseWidgetModel extends WidgetModel implements INativeUIModel {

	private static final long serialVersionUID = 3120596414873431117L;

	protected View nativeWidget = null;
	protected ViewGroup.LayoutParams layoutParams = null;
	protected String value = null;
	/**
	 * The parent is set by the container's add, before either model is rendered.
	 */
	protected BaseContainerUIModel parent = null;

	private HashMap<String, BaseWidgetModel> tagViews = new HashMap<String, BaseWidgetModel>();
	private HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();

	/**
	 * Border width and corner radius are in px, and the colours are colour ints. They stay 0 or
	 * null until their property is set, and processBorder reads all four together.
	 */
	private int borderWidth = 0;
	private int cornerRadius = 0;
	private Integer borderColor = null;
	private Integer backgroundColor = null;

	public BaseWidgetModel() {
	}

	public BaseWidgetModel(BaseActivity context) {
		this.context = context;
	}

	/** 建立原生控件，由子类实现 */
	public void creatUi() {
	}

	@Override
	public void render() {
		creatUi();
		// 没有原生控件的模型（如对话框）只做创建
		if (getNativeWidget() == null) {
			return;
		}
		processWH();
		processPadding();
		processMargin();
		// display is applied after visibility and applies it again, so "hidden" still takes effect
		// when display is anything other than none.
		setVisibility(getFinalProperty("visibility"));
		setDisplay(getFinalProperty("display"));
		setOpacity(getFinalProperty("opacity"));
		setEvents(getProperty("events"));
		setMinHeight(getFinalProperty("minHeight"));
		setMinWidth(getFinalProperty("minWidth"));
		setLeft(getFinalProperty("left"));
		setTop(getFinalProperty("top"));
		setWeight(getFinalProperty("weight"));
		// Each of the three border setters rebuilds the border drawable. Background colour is
		// applied after them so it goes into the same drawable instead of being replaced by it.
		setBorderWidth(getFinalProperty("borderWidth"));
		setBorderColor(getFinalProperty("borderColor"));
		setCornerRadius(getFinalProperty("cornerRadius"));
		setBackgroundColor(getFinalProperty("backgroundColor"));
		// The background image is applied after the colour; the final processBorder then skips a
		// BitmapDrawable background, so the image is kept.
		setBackground();
		processBorder();
	}

	public void setNativeWidget(View nativeWidget) {
		this.nativeWidget = nativeWidget;
	}

	@Override
	public View getNativeWidget() {
		return nativeWidget;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		this.layoutParams = params;
	}

	/**
	 * 最终的属性值（默认属性 defaultProperties 没有来源，即本模型的属性）；属性尚未设置时返回 null
	 */
	public String getFinalProperty(String key) {
		return getProperty(key);
	}

	public String getValue() {
		// Once setValue stores a non-null value, it takes priority over the value property;
		// setValue(null) falls back to the property again.
		return value != null ? value : getProperty("value");
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** 尺寸：100% 为充满父控件，其余按 dp 换算（-1、-2 原样为充满、包裹） */
	private int toSize(String size) {
		// For example, "100%" gives MATCH_PARENT, and any other string goes through dip2px.
		return "100%".equals(size) ? ViewGroup.LayoutParams.MATCH_PARENT : Tools.dip2px(context, size);
	}

	public void processWH() {
		View view = getNativeWidget();
		// Params the parent passed in through setLayoutParams are kept. Only without them does
		// this reuse the view's own params or create wrap-content LinearLayout params. An empty
		// width or height leaves the existing value unchanged.
		if (layoutParams == null) {
			layoutParams = view.getLayoutParams() != null ? view.getLayoutParams() : new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		String width = getFinalProperty("width");
		String height = getFinalProperty("height");
		if (!Tools.isStrEmpty(width)) {
			layoutParams.width = toSize(width);
		}
		if (!Tools.isStrEmpty(height)) {
			layoutParams.height = toSize(height);
		}
		view.setLayoutParams(layoutParams);
	}

	/**
	 * 四个方向的值：先取 name（1 到 4 个值，空格或逗号分隔，顺序同 CSS），再由 nameLeft 等覆盖；
	 * 都没有时返回 null
	 */
	private int[] getSides(String name) {
		int[] sides = null;
		String all = getFinalProperty(name);
		if (!Tools.isStrEmpty(all)) {
			// For example, padding "10 20" gives top 10, right 20, bottom 10 (copied from top) and
			// left 20 (copied from right), each converted from dp. The array order is left, top,
			// right, bottom, to match setPadding and setMargins.
			String[] v = all.trim().split("[\\s,]+");
			int top = Tools.dip2px(context, v[0]);
			int right = v.length > 1 ? Tools.dip2px(context, v[1]) : top;
			int bottom = v.length > 2 ? Tools.dip2px(context, v[2]) : top;
			int left = v.length > 3 ? Tools.dip2px(context, v[3]) : right;
			sides = new int[] { left, top, right, bottom };
		}
		String[] keys = { "Left", "Top", "Right", "Bottom" };
		for (int i = 0; i < 4; i++) {
			String one = getFinalProperty(name + keys[i]);
			if (!Tools.isStrEmpty(one)) {
				// A single side such as paddingTop on its own gives an array whose other sides are
				// 0. When a shorthand is also present, the single side overrides only its own
				// slot.
				if (sides == null) {
					sides = new int[4];
				}
				sides[i] = Tools.dip2px(context, one);
			}
		}
		return sides;
	}

	public void processPadding() {
		int[] p = getSides("padding");
		if (p != null) {
			getNativeWidget().setPadding(p[0], p[1], p[2], p[3]);
		}
	}

	public void processMargin() {
		int[] m = getSides("margin");
		// Margins are applied only when the params support them, as LinearLayout params do;
		// AbsoluteLayout params don't, so margins are skipped there.
		if (m != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) layoutParams).setMargins(m[0], m[1], m[2], m[3]);
			// Setting the params again makes the view lay out with the changed margins.
			getNativeWidget().setLayoutParams(layoutParams);
		}
	}

	/** hidden/false 隐藏但占位，visible/true 显示 */
	public void setVisibility(String visibility) {
		if (Tools.isStrEmpty(visibility)) {
			return;
		}
		boolean hidden = "hidden".equals(visibility) || "false".equals(visibility);
		// Any value other than hidden or false, such as visible, shows the view.
		getNativeWidget().setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	/** none/false 不显示也不占位，其它值恢复显示 */
	public void setDisplay(String display) {
		if (Tools.isStrEmpty(display)) {
			return;
		}
		if ("none".equals(display) || "false".equals(display)) {
			getNativeWidget().setVisibility(View.GONE);
		} else {
			getNativeWidget().setVisibility(View.VISIBLE);
			// After leaving GONE, visibility is applied again so a hidden property still hides the
			// view while it keeps its space.
			setVisibility(getFinalProperty("visibility"));
		}
	}

	/** 0 到 1 */
	public void setOpacity(String opacity) {
		if (!Tools.isStrEmpty(opacity)) {
			// A non-numeric value makes parseFloat throw a NumberFormatException.
			getNativeWidget().setAlpha(Float.parseFloat(opacity));
		}
	}

	/** events 为事件名的 JSON 数组，逐个调用 addEvent */
	public void setEvents(String events) {
		if (Tools.isStrEmpty(events)) {
			return;
		}
		// The string is a JSON array of names, for example ["onClick","onLongClick"].
		JSONArray array = JSONArray.parseArray(events);
		for (int i = 0; i < array.size(); i++) {
			addEvent(array.getString(i));
		}
	}

	/**
	 * 绑定一个事件，触发时回调脚本的 modelId + 事件名。onClick、onLongClick 由本类绑定，其它手势由
	 * 各控件自己处理。
	 */
	public String addEvent(String eventName) {
		View view = getNativeWidget();
		// The callback key joins the model id and the event name: id m3 with onClick gives
		// m3onClick. Other event names bind nothing here, and every call returns "".
		final String key = getModelId() + eventName;
		if ("onClick".equals(eventName)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventManager.callBack(context, key, "");
				}
			});
		} else if ("onLongClick".equals(eventName)) {
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					EventManager.callBack(context, key, "");
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
		}
		return "";
	}

	public void setMinHeight(String minHeight) {
		if (!Tools.isStrEmpty(minHeight)) {
			getNativeWidget().setMinimumHeight(Tools.dip2px(context, minHeight));
		}
	}

	public void setMinWidth(String minWidth) {
		if (!Tools.isStrEmpty(minWidth)) {
			getNativeWidget().setMinimumWidth(Tools.dip2px(context, minWidth));
		}
	}

	/** 只对绝对布局中的控件有效 */
	public void setLeft(String left) {
		// In any other layout, left and top are ignored.
		if (!Tools.isStrEmpty(left) && layoutParams instanceof AbsoluteLayout.LayoutParams) {
			((AbsoluteLayout.LayoutParams) layoutParams).x = Tools.dip2px(context, left);
			getNativeWidget().setLayoutParams(layoutParams);
		}
	}

	public void setTop(String top) {
		if (!Tools.isStrEmpty(top) && layoutParams instanceof AbsoluteLayout.LayoutParams) {
			((AbsoluteLayout.LayoutParams) layoutParams).y = Tools.dip2px(context, top);
			getNativeWidget().setLayoutParams(layoutParams);
		}
	}

	/** 只对线性布局中的控件有效 */
	public void setWeight(String weight) {
		if (!Tools.isStrEmpty(weight) && layoutParams instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) layoutParams).weight = Float.parseFloat(weight);
			getNativeWidget().setLayoutParams(layoutParams);
		}
	}

	public void setBorderWidth(String width) {
		if (!Tools.isStrEmpty(width)) {
			borderWidth = Tools.dip2px(context, width);
			processBorder();
		}
	}

	public void setBorderColor(String color) {
		if (!Tools.isStrEmpty(color)) {
			borderColor = Tools.parseColor(color);
			processBorder();
		}
	}

	public void setCornerRadius(String radius) {
		if (!Tools.isStrEmpty(radius)) {
			cornerRadius = Tools.dip2px(context, radius);
			processBorder();
		}
	}

	public void setBackgroundColor(String color) {
		if (Tools.isStrEmpty(color)) {
			return;
		}
		backgroundColor = Tools.parseColor(color);
		// With a border or a corner radius, the colour has to go into the GradientDrawable,
		// because setBackgroundColor would replace that drawable.
		if (borderWidth > 0 || cornerRadius > 0) {
			processBorder();
		} else {
			getNativeWidget().setBackgroundColor(backgroundColor);
		}
	}

	public void setBackground() {
		setBackgroundImage(getFinalProperty("backgroundImage"));
	}

	public void setBackgroundImage(String src) {
		if (Tools.isStrEmpty(src)) {
			return;
		}
		Bitmap bitmap = ImageUtil.getIImageCache(context).getBitmapFromLocal(src, context, true);
		// If no bitmap comes back, the current background stays.
		if (bitmap != null) {
			getNativeWidget().setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/** 有边框或圆角时，用背景色、边框和圆角组成背景；背景是图片时不改 */
	public void processBorder() {
		View view = getNativeWidget();
		// Nothing is drawn without a border or a radius, and a bitmap background is left alone so
		// a border never replaces an image.
		if ((borderWidth <= 0 && cornerRadius <= 0) || view.getBackground() instanceof BitmapDrawable) {
			return;
		}
		GradientDrawable drawable = new GradientDrawable();
		// Missing colours default to a transparent fill and a black stroke; a border width with no
		// border colour draws a black outline.
		drawable.setColor(backgroundColor != null ? backgroundColor : Color.TRANSPARENT);
		if (borderWidth > 0) {
			drawable.setStroke(borderWidth, borderColor != null ? borderColor : Color.BLACK);
		}
		drawable.setCornerRadius(cornerRadius);
		view.setBackground(drawable);
	}

	/** {y, during}，y 为 dp */
	public void scrollToY(String json) {
		JSONObject obj = JSONObject.parseObject(json);
		// x is always reset to 0; y is given in dp and converted to px.
		getNativeWidget().scrollTo(0, Tools.dip2px(context, obj.getString("y")));
	}

	/** 控件实际宽度（px） */
	public String getWidth() {
		// Before the view has been laid out, this reports 0.
		return String.valueOf(getNativeWidget().getWidth());
	}

	/** 控件实际高度（px） */
	public String getHeight() {
		return String.valueOf(getNativeWidget().getHeight());
	}

	public BaseContainerUIModel getParent() {
		return parent;
	}

	public void setParent(BaseContainerUIModel parent) {
		this.parent = parent;
	}

	public HashMap<String, BaseWidgetModel> getTagViews() {
		return tagViews;
	}

	public void setTagViews(HashMap<String, BaseWidgetModel> tagViews) {
		this.tagViews = tagViews;
	}

	public HashMap<String, ArrayList<BaseWidgetModel>> getAdapterTagViews() {
		return adapterTagViews;
	}

	public void setAdapterTagViews(HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews) {
		this.adapterTagViews = adapterTagViews;
	}

	/** 本模型的标签（或 tag 属性）等于 tag 时返回自己，否则 null；容器会继续查找子模型 */
	public BaseWidgetModel findModelByTag(String tag) {
		// Matches either the model's tag or its tag property; a null tag never matches.
		if (tag != null && (tag.equals(getTag()) || tag.equals(getProperty("tag")))) {
			return this;
		}
		return null;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		getNativeWidget().setOnClickListener(listener);
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		getNativeWidget().setOnLongClickListener(listener);
	}
}

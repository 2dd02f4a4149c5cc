package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.List;

/**
 * 标签栏的格子：有自定义视图时直接用它们，否则每格为图标（image，选中时 selImage）、文字（title）
 * 和提示（tip），选中的格子用选中背景图或选中背景色。
 */
public class TabItemAdapter extends BaseAdapter {

	private BaseActivity context;
	private JSONArray tabItems;
	private List<View> customViews;
	private String selImage;
	private String selColor;
	private String textColor;
	private String textSize;
	private int focus = 0;

	public TabItemAdapter(BaseActivity context, JSONArray tabItems, List<View> customViews, String selImage,
			String selColor, String textColor, String textSize) {
		this.context = context;
		this.tabItems = tabItems;
		this.customViews = customViews;
		this.selImage = selImage;
		this.selColor = selColor;
		this.textColor = textColor;
		this.textSize = textSize;
	}

	/** 选中第 position 格 */
	public void setFocus(int position) {
		this.focus = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabItems.size();
	}

	@Override
	public Object getItem(int position) {
		return tabItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Bitmap bitmap(String src) {
		return Tools.isStrEmpty(src) ? null : ImageUtil.getIImageCache(context).getBitmapFromLocal(src, context, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean selected = position == focus;
		if (!customViews.isEmpty()) {
			View view = customViews.get(position);
			view.setSelected(selected);
			return view;
		}
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.tab_item, parent, false);
		JSONObject item = tabItems.getJSONObject(position);
		TextView title = (TextView) view.findViewById(R.id.tab_title);
		title.setText(item.getString("title"));
		if (!Tools.isStrEmpty(textColor)) {
			title.setTextColor(Tools.parseColor(textColor));
		}
		if (!Tools.isStrEmpty(textSize)) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSize));
		}
		Bitmap icon = bitmap(selected && item.getString("selImage") != null ? item.getString("selImage") : item.getString("image"));
		((ImageView) view.findViewById(R.id.tab_icon)).setImageBitmap(icon);
		Bitmap selBackground = selected ? bitmap(selImage) : null;
		if (selBackground != null) {
			view.setBackground(new BitmapDrawable(context.getResources(), selBackground));
		} else {
			view.setBackgroundColor(selected && !Tools.isStrEmpty(selColor) ? Tools.parseColor(selColor) : Color.TRANSPARENT);
		}
		return view;
	}
}

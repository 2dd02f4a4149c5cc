/*
 * Adapts the item array to grid cells. The constructor copies one page of items into mList.
 * getView builds each cell from a template model, binds the item's fields onto tagged child models
 * and registers those children in the activity's object map. Binding takes one of two paths,
 * depending on whether the row has at least as many tagged views as the item has fields. Tags
 * named through setOnclickTags get click and long-click callbacks carrying the cell position, tag,
 * item and model id, while addItem and removeItem keep mList in step with the array the grid model
 * changes.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.draggridview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * grid的adapt
 * 
 */
public class NineDragGridAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The current page's items, the same objects held in data; getCount and getItem read it.
	 */
	private List<JSONObject> mList;
	// 公共（数据）
	private JSONArray data;
	// 模板
	private JSONObject templates;
	// 模板名称和索引对应map
	private HashMap<String, String> keyIds = new HashMap<String, String>();
	/**
	 * Index-to-name reverse of keyIds, used by getView to find the template for a view type.
	 */
	private HashMap<String, String> idKeys = new HashMap<String, String>();

	private Map<String, String> onclickTags = new HashMap<String, String>();
	private BaseActivity context;
	private String modelId;

	public NineDragGridAdapter(Context context, JSONArray jsonArray, JSONObject templates, int page,
			int pageSize, int column, String id) {
		this.mContext = context;
		// 获取当前页码数开始和结束的索引
		this.mList = new ArrayList<JSONObject>();
		this.data = jsonArray;
		this.templates = templates;
		this.modelId = id;
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		this.context = (BaseActivity) context;
		Set<String> key = templates.keySet();
		// Page 0 with page size 5 over 3 items gives i = 0 and iEnd clipped to 3, copying items 0
		// to 2.
		int i = page * pageSize, iEnd = (i + pageSize);
		if (iEnd > data.size())
			iEnd = data.size();
		while (i < data.size() && i < iEnd) {
			try {
				mList.add(data.getJSONObject(i));
				i++;
			} catch (JSONException e) {
				AppException.raise("NativeDragGridView 组装数据出错");
			}
		}
		int index = 0;
		Iterator<String> it = key.iterator();
		while (it.hasNext()) {
			String s = it.next();
			// Names get indexes in key-set iteration order, the first one getting 0.
			keyIds.put(s, "" + index);
			idKeys.put("" + index, s);
			index++;
		}
	}

	public void addItem(JSONArray newdata) {
		data = newdata;
		// Expects the new item to already be newdata's last element.
		mList.add(data.getJSONObject(data.size() - 1));
		notifyDataSetChanged();
	}

	public void removeItem(int removeIndex, JSONArray newdata) {
		data = newdata;
		JSONObject object = mList.get(removeIndex);
		if (removeIndex < mList.size()) {
			// Adjacent swaps carry the removed entry to the end while keeping the others' order;
			// then it and data's duplicate last slot are dropped.
			for (int i = removeIndex; i < mList.size() - 1; i++) {
				Collections.swap(mList, i, i + 1);
			}
			mList.remove(mList.size() - 1);
			// The caller has already shifted the removed item to the data array's last slot.
			data.remove(data.size() - 1);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType always returns 0, so every row uses the template mapped to index 0.
		return templates.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 拿到模板样式
		HashMap<String, BaseWidgetModel> tagViews = null;
		int templateType = this.getItemViewType(position);
		BaseWidgetModel rowModel;

		if (convertView == null) {
			tagViews = new HashMap<String, BaseWidgetModel>();
			// 组装列表绑定值
			HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();
			JSONObject template = null;
			// If the first template name has no object, the key modelId plus NativeDragGridView is
			// tried; a template still missing is only logged.
			String templateKey = idKeys.get("" + templateType + "");
			template = templates.getJSONObject(templateKey);
			if (template == null) {
				template = templates.getJSONObject(modelId + "NativeDragGridView");
			}
			if (template == null) {
				Log.e("listView 模版出错：", "第" + position + "行没有模版");
			}

			// The empty tag maps go to the builder and are then attached to the row model, where
			// the bindings below read them back.
			INativeUIModel newNative = context.createListviewUIModel(template, null, tagViews, adapterTagViews);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			newNative.setLayoutParams(params);
			((BaseWidgetModel) newNative).setAdapterTagViews(adapterTagViews);
			((BaseWidgetModel) newNative).setTagViews(tagViews);
			newNative.render();
			convertView = newNative.getNativeWidget();
			// Keeping the row model on the view lets a recycled convertView skip rebuilding and
			// just be rebound.
			convertView.setTag(newNative);
		}
		// Blocking focus on children stops focusable controls from taking the focus that the grid
		// needs for item clicks.
		if (convertView instanceof ViewGroup) {
			((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		rowModel = (BaseWidgetModel) convertView.getTag();
		String overflow = rowModel.getFinalProperty("overflow");
		// A non-empty overflow means the row is a NativePanel; a recycled row is scrolled back to
		// x 0 at once.
		if (!Tools.isStrEmpty(overflow)) {
			((NativePanel) rowModel).scrollToX("{'x':0,'during':0}");
		}
		tagViews = rowModel.getTagViews();
		data.getJSONObject(position);
		// 3 tagged views and 2 fields binds by view tags; 2 tagged views and 5 fields binds by
		// data keys.
		if (tagViews.size() >= data.getJSONObject(position).size()) {
			this.dealForByTag(position, tagViews, rowModel);
		} else {
			dealForByData(position, tagViews, rowModel);
		}
		for (String key : tagViews.keySet()) {
			if (onclickTags.containsKey(key)) {
				dealEvent(rowModel, position, key);
			}
		}
		return convertView;
	}

	/** tags：标签的 JSON 数组，点击这些子控件回调 onItemClick/onItemLongClick(序号, 标签, 数据, 编号) */
	public void setOnclickTags(String tags) {
		if (!Tools.isStrEmpty(tags)) {
			// Each element is keyed by its string form; duplicates collapse and an empty value
			// adds nothing.
			for (Object tag : JSONArray.parseArray(tags)) {
				onclickTags.put(String.valueOf(tag), "");
			}
		}
	}

	/**
	 * 根据数据中的 TAG组装数据
	 * 
	 * @param position
	 * @param tagViews
	 * @param rowModel
	 */
	private void dealForByData(int position, HashMap<String, BaseWidgetModel> tagViews, BaseWidgetModel rowModel) {
		String key;
		try {
			JSONObject obj = data.getJSONObject(position);
			Set<String> keys = new HashSet<String>();
			keys.addAll(obj.keySet());
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				key = it.next();
				List<BaseWidgetModel> adapterTags = rowModel.getAdapterTagViews().get(key);
				if (adapterTags != null && adapterTags.size() > 0) {
					for (int i = 0; i < adapterTags.size(); i++) {
						adapterTags.get(i).setValue(obj.getString(key));
					}
				}
				// When the key is missing from tagViews, the row model is asked by tag instead.
				BaseWidgetModel child = tagViews.get(key);
				if (child == null)
					child = rowModel.findModelByTag(key);
				if (child != null) {
					{
						String value = obj.getString(key);
						child.setValue(value);
						if (!Tools.isStrEmpty(child.getTag())) {
							// Tag title at position 2 registers as title2, giving each cell's
							// child its own id in the activity's objects.
							child.setModelId(child.getTag() + position);
							this.context.getObjects().put(child.getModelId(), child);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据视图中tag组装
	 * 
	 * @param position
	 * @param tagViews
	 * @param rowModel
	 */
	private void dealForByTag(int position, HashMap<String, BaseWidgetModel> tagViews, BaseWidgetModel rowModel) {
		Iterator<String> iterator = tagViews.keySet().iterator();
		JSONObject values = data.getJSONObject(position);
		while (iterator.hasNext()) {
			String key = iterator.next();
			BaseWidgetModel child = tagViews.get(key);
			String tag = child.getTag();
			// Reads the field named by the child's tag, not the map key; a missing field keeps the
			// child's current value, but the child is still registered.
			String value = JsonUtil.getString(values, tag);
			if (value != null) {
				List<BaseWidgetModel> adapterTags = rowModel.getAdapterTagViews().get(tag);
				if (adapterTags != null && adapterTags.size() > 0) {
					for (int i = 0; i < adapterTags.size(); i++) {
						adapterTags.get(i).setValue(value);
					}
				}
				child.setValue(value);
			}
			if (!Tools.isStrEmpty(child.getTag())) {
				child.setModelId(child.getTag() + position);
				this.context.getObjects().put(child.getModelId(), child);
			}
		}
	}

	private void dealEvent(BaseWidgetModel rowmModel, final int itemPosition, final String key) {
		BaseWidgetModel keyTag = rowmModel.getTagViews().get(key);
		if (keyTag != null) {
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 为每个控件设置事件触发，这里放重复id，
					EventManager.callBack(context, modelId + "onItemClick", itemPosition, key,
							data.get(itemPosition), modelId);
				}
			};
			keyTag.setOnClickListener(clickListener);
			keyTag.getNativeWidget().setOnClickListener(clickListener);
			View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					EventManager.callBack(context, modelId + "onItemLongClick", itemPosition, key,
							data.get(itemPosition), modelId);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			};
			keyTag.setOnLongClickListener(longClickListener);
			keyTag.getNativeWidget().setOnLongClickListener(longClickListener);
		}
	}

	class AppItem {
		ImageView mAppIcon;
		TextView text;
	}
}

/*
 * Turns a JSON array of row objects into list rows built from named JSON templates. getView builds
 * a row's widget tree only when no recycled view is offered, keeps the row model in the view's
 * tag, and then has bind copy row fields into tagged children on every call. Template order in the
 * templates object decides each row's view type, so ListView only hands back recycled rows built
 * from the same template. Each time a row is bound, its tagged children are registered again in
 * the page's object map under tag plus position.
 */
package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.core.nativeui.HorizontalScrollViewExtend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表控件的适配器：按模板建立每一行（行数据的 template 字段指定模板名，没有时用第一个模板），
 * 按标签把行数据填入子控件，带标签的子控件以标签+行号登记，onClickTags 中的标签回调 onItemClick/onItemLongClick(行号, 标签, 行数据, 列表编号)。
 */
public class ListViewAdapter extends BaseAdapter {

	private BaseActivity context;
	private JSONArray items;
	private JSONObject templates;
	/**
	 * A snapshot of template names in keySet order. An index into this list is the view type, so
	 * the list must not change after construction.
	 */
	private List<String> templateKeys;
	private String modelId;
	/**
	 * Only the keys are read. A child whose tag is a key gets click and long-click handlers.
	 */
	private Map<String, String> onClickTags;
	private NativeListView listView;

	public ListViewAdapter(BaseActivity context, JSONArray items, JSONObject templates, String modelId,
			Map<String, String> onClickTags, NativeListView listView) {
		this.context = context;
		this.items = items;
		this.templates = templates;
		this.templateKeys = new ArrayList<String>(templates.keySet());
		this.modelId = modelId;
		this.onClickTags = onClickTags;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Kept at 1 or more so the count stays positive even when the templates object is empty.
		return Math.max(1, templateKeys.size());
	}

	@Override
	public int getItemViewType(int position) {
		// A missing or unknown template name makes indexOf return -1, which falls back to type 0,
		// the first template. For example, keys [a, b] and template "c" give 0.
		int type = templateKeys.indexOf(items.getJSONObject(position).getString("template"));
		return type < 0 ? 0 : type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is built only when nothing is recycled. createListviewUIModel fills the two maps
		// with the template's tagged children so bind can find them later.
		if (convertView == null) {
			HashMap<String, BaseWidgetModel> tagViews = new HashMap<String, BaseWidgetModel>();
			HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();
			JSONObject template = templates.getJSONObject(templateKeys.get(getItemViewType(position)));
			INativeUIModel row = context.createListviewUIModel(template, null, tagViews, adapterTagViews);
			// The row's parent is the list view, so it needs AbsListView params: full width, with
			// height taken from the content.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			((BaseWidgetModel) row).setTagViews(tagViews);
			((BaseWidgetModel) row).setAdapterTagViews(adapterTagViews);
			if (row instanceof NativePanel) {
				((NativePanel) row).isInListViewItem = true;
			}
			row.render();
			convertView = row.getNativeWidget();
			// The model rides in the view tag, so a recycled view brings its own tag maps back
			// with it.
			convertView.setTag(row);
		}
		BaseWidgetModel rowModel = (BaseWidgetModel) convertView.getTag();
		// 复用的行如果是展开的侧滑面板，先收回
		if (rowModel.getNativeWidget() instanceof HorizontalScrollViewExtend) {
			((NativePanel) rowModel).scrollToX("{'x':0,'during':0}");
		}
		// New and recycled rows are both bound here, so every per-row value has to be reset in
		// bind, not when the row is built.
		bind(position, rowModel);
		return convertView;
	}

	private void bind(int position, BaseWidgetModel rowModel) {
		JSONObject item = items.getJSONObject(position);
		// One field can feed several children, and all of them get the same value. A field missing
		// from the row data leaves these children untouched.
		for (Map.Entry<String, ArrayList<BaseWidgetModel>> e : rowModel.getAdapterTagViews().entrySet()) {
			String value = item.getString(e.getKey());
			if (value != null) {
				for (BaseWidgetModel model : e.getValue()) {
					model.setValue(value);
				}
			}
		}
		for (Map.Entry<String, BaseWidgetModel> e : rowModel.getTagViews().entrySet()) {
			String key = e.getKey();
			BaseWidgetModel child = e.getValue();
			String value = item.getString(key);
			if (value != null) {
				child.setValue(value);
			} else {
				// 行数据中没有的标签恢复模板中的值
				String initial = child.getProperty("value");
				child.setValue(initial != null ? initial : "");
			}
			// The id is tag plus position, so tag "name" at row 3 becomes "name3". Each bind
			// overwrites that page entry with the child now showing the row.
			child.setModelId(key + position);
			context.getObjects().put(child.getModelId(), child);
			// 字母分组时，字母标签只在该字母的第一行显示
			if ("_sortLetter".equals(key) && listView.getEnableSideBar()) {
				// getFirstPositionLetter maps a letter to its first row's position as a string. If
				// "B" maps to "4", only row 4 shows the B header.
				boolean first = String.valueOf(position).equals(listView.getFirstPositionLetter().get(value));
				child.getNativeWidget().setVisibility(first ? View.VISIBLE : View.GONE);
			}
			// Handlers are set again on every bind so that the captured position matches the row a
			// recycled view now shows.
			if (onClickTags.containsKey(key)) {
				setItemEvents(child, position, key);
			}
		}
	}

	private void setItemEvents(BaseWidgetModel child, final int position, final String tag) {
		child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key is the list id plus the event name. The arguments are position, tag, the
				// row JSON read from items at click time, and the list id.
				EventManager.callBack(context, modelId + "onItemClick", position, tag, items.get(position), modelId);
			}
		});
		child.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				EventManager.callBack(context, modelId + "onItemLongClick", position, tag, items.get(position), modelId);
				return true;
			}
		});
	}
}

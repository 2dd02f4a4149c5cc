package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分组列表：template为{"group":模型JSON,"child":模型JSON}，items为分组数组，每组的children为子项数组。
 * 行按模版生成，带tag的控件取数据中同名键的值。点击子项触发onItemClick(组序号,子项序号,子项)，
 * 点击分组触发onGroupClick(组序号,分组)并展开/收起
 */
public class NativeExpandListView extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private ExpandableListView listView;
	private JSONArray items = new JSONArray();
	private JSONObject templates = new JSONObject();
	private Adapter adapter = new Adapter();

	public NativeExpandListView(BaseActivity context) {
		super(context);
		this.setType("emp-expandListView");
	}

	@Override
	public void creatUi() {
		listView = new ExpandableListView(context);
		// 展开箭头会盖住模版行的左侧，由模版自己画
		listView.setGroupIndicator(null);
		listView.setAdapter(adapter);
		setNativeWidget(listView);
	}

	@Override
	public void render() {
		super.render();
		setTemplate(getProperty("template"));
		setItems(getProperty("items"));
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				EventManager.callBack(context, getModelId() + "onItemClick", group, child, children(group).get(child));
				return true;
			}
		});
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
				EventManager.callBack(context, getModelId() + "onGroupClick", group, items.get(group));
				return false;
			}
		});
	}

	public void setTemplate(String json) {
		if (!Tools.isStrEmpty(json)) {
			templates = JSONObject.parseObject(json);
		}
	}

	public void setItems(String json) {
		if (json != null) {
			items = JSONArray.parseArray(json);
			adapter.notifyDataSetChanged();
		}
	}

	public void expandGroup(String index) {
		listView.expandGroup(Integer.parseInt(index));
	}

	public void collapseGroup(String index) {
		listView.collapseGroup(Integer.parseInt(index));
	}

	private JSONArray children(int group) {
		JSONArray children = items.getJSONObject(group).getJSONArray("children");
		return children == null ? new JSONArray() : children;
	}

	/** 按模版建行（convertView可复用时复用），再把数据按tag填入 */
	private View row(String template, JSONObject data, View convertView) {
		if (convertView == null) {
			HashMap<String, BaseWidgetModel> tagViews = new HashMap<String, BaseWidgetModel>();
			BaseWidgetModel model = (BaseWidgetModel) context.createListviewUIModel(templates.getJSONObject(template), null,
					tagViews, new HashMap<String, ArrayList<BaseWidgetModel>>());
			model.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			model.setTagViews(tagViews);
			model.render();
			convertView = model.getNativeWidget();
			if (convertView instanceof ViewGroup) {
				((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			convertView.setTag(model);
		}
		for (Map.Entry<String, BaseWidgetModel> e : ((BaseWidgetModel) convertView.getTag()).getTagViews().entrySet()) {
			String value = data.getString(e.getKey());
			e.getValue().setValue(value == null ? "" : value);
		}
		return convertView;
	}

	private class Adapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public int getChildrenCount(int group) {
			return children(group).size();
		}

		@Override
		public Object getGroup(int group) {
			return items.get(group);
		}

		@Override
		public Object getChild(int group, int child) {
			return children(group).get(child);
		}

		@Override
		public long getGroupId(int group) {
			return group;
		}

		@Override
		public long getChildId(int group, int child) {
			return child;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
			return row("group", items.getJSONObject(group), convertView);
		}

		@Override
		public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
			return row("child", children(group).getJSONObject(child), convertView);
		}

		@Override
		public boolean isChildSelectable(int group, int child) {
			return true;
		}
	}
}

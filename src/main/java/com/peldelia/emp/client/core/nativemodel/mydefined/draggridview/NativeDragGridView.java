/*
 * Shows a JSON-driven grid of items in a scroll container, with optional drag-to-reorder. render
 * reads the column, drag, template and items properties. It builds one DragGridView backed by a
 * NineDragGridAdapter over jsArray, and wires click, long-click and drag listeners that fire
 * EventManager callbacks named by the model id plus an event name. The model and adapter share
 * jsArray, so reorders, adds and removes change the array and then refresh the adapter. render
 * must run first, since it creates appPage, mScrollLayout and the first adapter that the other
 * methods use.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.draggridview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

/**
 * Container 内的升级版grid 九宫格
 * 
 */
public class NativeDragGridView extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;

	public static final int ItemHeight = 160;

	// 项目模板
	private JSONObject templates = null;
	// 成员变量
	private JSONArray jsArray;

	// 每页
	private int pageSize = 9;
	// 一行的列数
	private int column = 3;
	public int n = 0;
	// 初始为1页
	private int pageNo = 1;

	// xml布局文件
	private View nativeView = null;
	// 控件
	private ScrollLayoutDrag mScrollLayout;

	/**
	 * Replaced by render and setItems; the listeners read this field when they fire, so they
	 * always refresh the newest adapter.
	 */
	NineDragGridAdapter adapter = null;

	// 九宫格视图
	DragGridView appPage = null;

	@Override
	public void creatUi() {
		nativeView = LayoutInflater.from(context).inflate(R.layout.nine_grid, null);
		setNativeWidget(nativeView);
	}

	public NativeDragGridView(BaseActivity context) {
		super(context);
		setType("emp-nineGrid");
	}

	@Override
	public void render() {
		super.render();
		mScrollLayout = (ScrollLayoutDrag) getNativeWidget().findViewById(R.id.ScrollLayoutTest);
		// appPage must exist before setEnableDragGrid below writes its isDrag flag and long-click
		// listener.
		appPage = new DragGridView(context);
		if (getProperty("column") != null) {
			column = Integer.parseInt(this.getFinalProperty("column"));
		}
		if (getProperty("isEnableDragGrid") != null)
			this.setEnableDragGrid(getProperty("isEnableDragGrid"));
		setTemplate(getProperty("template"));
		String datas = getProperty("items");
		if (datas != null) {
			jsArray = JSONArray.parseArray(datas);
		} else {
			// A missing items property raises an application exception rather than building an
			// empty grid.
			AppException.raise("九宫格数据不能为空！");
		}
		// pageNo is 1, so one page is built with page index 0 and the full item count as its page
		// size, which puts every item on it.
		for (int i = 0; i < pageNo; i++) {
			final int pageIndex = i;
			appPage.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉背景
			adapter = new NineDragGridAdapter(context, jsArray, templates, i, jsArray.size(), column,
					getModelId());
			adapter.setOnclickTags(getProperty("onClickTags"));
			appPage.setAdapter(adapter);
			appPage.setNumColumns(column);
			mScrollLayout.addView(appPage);

			// Moving 1 to 3 in [A,B,C,D]: json is B, the shift gives [A,C,D,D], then slot 3 is
			// replaced by B, giving [A,C,D,B].
			appPage.setOnChangeListener(new DragGridView.OnChanageListener() {
				@Override
				public void onChange(int from, int to) {
					// 修改数组顺序，然后重新刷新adapter
					JSONObject json = (JSONObject) jsArray.get(from);
					// 交换顺序
					swipJsonArray(from, to);
					jsArray.remove(to);
					jsArray.add(to, json);
					// 交换后刷新处理
					adapter.notifyDataSetChanged();
					// 调用拖拽回调函数
					EventManager.callBack(context, getModelId() + "onItemDragChange", from, to, jsArray);
				}
			});
			appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// On the single page 0 this index equals position.
					JSONObject json = (JSONObject) jsArray.get((pageSize * pageIndex) + position);
					String tag = json.getString("tag");
					EventManager.callBack(context, getModelId() + "onItemClick", (pageSize * pageIndex) + position, tag,
							json);
				}
			});
			// When isDrag is false, this consuming listener replaces the one set by
			// setEnableDragGrid; in drag mode that listener stays.
			if (!appPage.isDrag) {
				appPage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						JSONObject json = (JSONObject) jsArray.get(position);
						json.getString("tag");
						adapter.notifyDataSetChanged();
						EventManager.callBack(context, getModelId() + "onItemLongClick", position, json.toString());
						return true;
					}
				});
			}

		}
	}

	// 数据交换
	public void swipJsonArray(int from, int to) {
		// Copies each neighbour one step toward from, leaving slot to as a duplicate that the
		// caller must overwrite or drop; equal indexes change nothing.
		if (from < to) {
			for (int i = from; i < to; i++) {
				JSONObject shifted = (JSONObject) jsArray.get(i + 1);
				jsArray.remove(i);
				jsArray.add(i, shifted);
			}
		} else if (from > to) {
			for (int i = from; i > to; i--) {
				JSONObject shifted = (JSONObject) jsArray.get(i - 1);
				jsArray.remove(i);
				jsArray.add(i, shifted);
			}
		}
	}

	/**
	 * 设置拖拽
	 * 
	 * @param isEnableDragGrid
	 */
	public void setEnableDragGrid(String isEnableDragGrid) {
		// An empty value changes nothing; any value except true selects fixed mode.
		if (!Tools.isStrEmpty(isEnableDragGrid)) {
			if ("true".equals(isEnableDragGrid)) {
				appPage.isDrag = true;
				appPage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// 注意选择器变化
						adapter.notifyDataSetChanged();
						return false;
					}
				});
				// 固定的
			} else {
				appPage.isDrag = false;
				appPage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						JSONObject json = (JSONObject) jsArray.get(position);
						json.getString("tag");
						// 注意选择器变化
						adapter.notifyDataSetChanged();
						EventManager.callBack(context, getModelId() + "onItemLongClick", position, json.toString());
						return true;
					}
				});
			}
		}
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(String value) {
	}

	/**
	 * 设置项目模板
	 * 
	 * @param template
	 */
	public void setTemplate(String template) {
		// An empty template keeps the old one; the adapter constructor calls templates.keySet, so
		// a template must be set before any adapter is built.
		if (!Tools.isStrEmpty(template)) {
			this.templates = JSONObject.parseObject(template);
		}
	}

	public void setItems(String items) {
		try {

			this.jsArray = JSONArray.parseArray(items);
			for (int i = 0; i < pageNo; i++) {
				final int pageIndex = i;
				System.out.println("pageNo=" + pageNo);
				adapter = new NineDragGridAdapter(context, jsArray, templates, i, jsArray.size(), column,
						getModelId());
				adapter.setOnclickTags(getProperty("onClickTags"));
				appPage.setAdapter(adapter);

				appPage.setNumColumns(column);

				// Clearing first avoids adding appPage while it still has a parent, which Android
				// rejects.
				mScrollLayout.removeAllViews();
				mScrollLayout.addView(appPage);
				appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						JSONObject json = (JSONObject) jsArray.get((pageSize * pageIndex) + position);
						String tag = json.getString("tag");
						adapter.notifyDataSetChanged();
						EventManager.callBack(context, getModelId() + "onItemClick", (pageSize * pageIndex) + position,
								tag, json);
					}
				});
			}

		} catch (JSONException e) {
			e.printStackTrace();
			AppException.raise("NativeNineGrid 加载数据出错！");
		}
	}

	public String getItems() {
		// Reflects drag reorders; jsArray stays null until render or setItems sets it.
		return this.jsArray.toString();
	}

	/**
	 * 增加一个
	 * 
	 * @param item
	 */
	public void addItem(String item) {
		if (!Tools.isStrEmpty(item)) {
			JSONObject.parseObject(item);
			// The string must be a JSON object; the adapter then copies the array's new last
			// element into its page list.
			jsArray.add(JSONObject.parseObject(item));
			adapter.addItem(jsArray);
		}

	}

	/**
	 * 删除
	 * 
	 * @param removeIndex
	 */
	public void removeItem(String removeIndex) {
		// Removing index 1 from [A,B,C,D]: the shift gives [A,C,D,D] and the adapter drops the
		// last slot, leaving [A,C,D].
		this.swipJsonArray(Integer.parseInt(removeIndex), jsArray.size() - 1);
		adapter.removeItem(Integer.parseInt(removeIndex), jsArray);
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		// pageSize only enters the click index formula.
		this.pageSize = pageSize;
	}

	public int getRow() {
		return column;
	}

	public void setRow(int row) {
		// Takes effect on the next render or setItems, which pass column to setNumColumns and the
		// adapter.
		this.column = row;
	}

}

/*
 * Wraps a seven-column GridView as a native widget that shows one month through CalendarAdapter
 * and reports taps, long presses and swipes through EventManager. render must run first: it builds
 * the grid, reads the items, template, onClickTags, year and month properties and creates the
 * adapter that the navigation and data methods use. year_c and month_c hold the base month and
 * jumpMonth the offset from it. previousMonth and nextMonth change the offset, while
 * goToYearAndMonth and setData reset it and move the base. Each move rebuilds the adapter's cells,
 * merges any date-keyed data and redraws.
 */
package com.peldelia.emp.client.core.calendar;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NativeCalendar extends BaseWidgetModel implements
		GestureDetector.OnGestureListener {

	private static final long serialVersionUID = -3312744986784621358L;
	private int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
	/**
	 * 每次滑动，增加或减去一年,默认为0（即显示当前年）
	 */
	private int jumpYear = 0;
	private GestureDetector gestureDetector = null;
	private GridView gridView = null;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private CalendarAdapter adapter = null;

	private String currentDate = "";
	private JSONArray items = new JSONArray();
	private JSONObject templates = null;
	private Map<String, String> onClickTags = new HashMap<String, String>();

	/**
	 * Today's unpadded year, month and day seed the base month and the day passed to the adapter.
	 */
	public NativeCalendar() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	public void render() {
		initGridView();
		setItems(this.getFinalProperty("items"));

		setTemplate(this.getFinalProperty("template"));
		setOnClickTags(getFinalProperty("onClickTags"));

		String year = getFinalProperty("year");
		String month = getFinalProperty("month");
		// Only an empty year falls back to today, and then the month property is ignored as well.
		if (Tools.isStrEmpty(year)) {
			year = year_c + "";
			month = month_c + "";
		}
		// previousMonth/nextMonth move from the month shown
		year_c = Integer.parseInt(year);
		month_c = Integer.parseInt(month);

		if (templates != null) {
			// The adapter keeps this same onClickTags map, not a copy.
			adapter = new CalendarAdapter(context, items, templates,
					getModelId(), onClickTags, year, month);
			gridView.setAdapter(adapter);
		} else {
			new RuntimeException("calendar template为null");
		}
		
		setNativeWidget(gridView);

		// 设置点击监听事件
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The bound is the adapter's cells (42), which replace the passed-in items.
				if (adapter.getDatas().size() > position) {
					JSONObject json = adapter.getDatas().getJSONObject(position);
					// Grid clicks report the tag calendarItem with the whole cell object, while
					// tag clicks wired in the adapter pass the tapped tag.
					EventManager.callBack(context, getModelId()
							+ "onItemClick", position, "calendarItem", json);
				}
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter.getDatas().size() > position) {
					JSONObject json = adapter.getDatas().getJSONObject(position);
					EventManager.callBack(context, getModelId()
							+ "onItemLongClick", position, "calendarItem", json);
					// Returning true consumes the long press, so no item click follows it.
					return true;

				}
				return false;
			}
		});

		super.render();
	}



	@SuppressLint("ResourceAsColor") private void initGridView() {
		this.gridView = new GridView(context);
		this.gridView.setColumnWidth(GridView.AUTO_FIT);
		this.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Seven columns lay the adapter's 42 cells out as six weeks.
		this.gridView.setNumColumns(7); // 列数
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.gridView.setLayoutParams(layoutParams);
	}

	public void previousMonth(String s) {
		// The offset accumulates from the base month: with base January 2014, two presses give -2,
		// which the adapter turns into November 2013.
		jumpMonth--; // 上一个月
		adapter.updateYearAndMonth(jumpMonth, jumpYear, year_c, month_c, day_c);
		// An empty refresh object merges nothing, so the rebuilt month shows only its day, lunar
		// and date fields.
		adapter.setRefreshData(new JSONObject());
		adapter.notifyDataSetChanged();

	}

	/**
	 * 设置跳转到下一个月显示
	 */
	public void nextMonth(String s) {
		jumpMonth++; // 下一个月
		adapter.updateYearAndMonth(jumpMonth, jumpYear, year_c, month_c, day_c);
		adapter.setRefreshData(new JSONObject());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置跳转到指定年月
	 * 
	 * @param param
	 *            {"year":2014,"month":12}
	 */
	public void goToYearAndMonth(String param) {
		JSONObject json = JSONObject.parseObject(param);
		// getIntValue gives 0 for a missing key, and month 0 reaches the adapter as December of
		// the year before.
		int year = json.getIntValue("year");
		int month = json.getIntValue("month");
		jumpMonth = 0;
		jumpYear = 0;
		year_c = year;
		month_c = month;
		adapter.updateYearAndMonth(jumpMonth, jumpYear, year_c, month_c, day_c);
		adapter.setRefreshData(new JSONObject());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置datasource
	 * 
	 * @param item
	 */
	public void setItems(String item) {
		// A null string keeps the current items; otherwise they are replaced by the parsed array.
		if (item != null) {
			items.clear();
			items.addAll(JSONArray.parseArray(item));
		}
	}

	public void setTemplate(String template) {
		// An empty template keeps the previous one; render creates no adapter while templates is
		// null.
		if (!Tools.isStrEmpty(template)) {
			templates = JSONObject.parseObject(template);
		}
	}

	/**
	 * 刷新数据
	 * 
	 * @param param
	 *            {"year":2014,"month":12,"data":{...}}
	 */
	public void setData(String param) {
		// data maps yyyy-MM-dd dates to fields that are merged into the matching cells of the
		// month just rebuilt; dates off that grid are skipped.
		if (!Tools.isStrEmpty(param)) {
			JSONObject dataObj = JSONObject.parseObject(param);

			int year = dataObj.getIntValue("year");
			int month = dataObj.getIntValue("month");
			jumpMonth = 0;
			jumpYear = 0;
			year_c = year;
			month_c = month;
			JSONObject data = dataObj.getJSONObject("data");
			adapter.updateYearAndMonth(jumpMonth, jumpYear, year_c, month_c,
					day_c);
			adapter.setRefreshData(data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public String addEvent(String event) {
		// Only an event name containing Swipe installs the gesture detector, and onFling then
		// raises onSwipeLeft or onSwipeRight.
		if(event != null && event.contains("Swipe")){
			gestureDetector = new GestureDetector(this);
			gridView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// onDown returns false, so the detector does not claim the press and the grid
					// still handles it.
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
		return "";
	}


	/**
	 * 传入日期和数据项，替换该日期对应的数据项
	 * 
	 * @param param
	 *            {"date":"2014-12-20","item":{...}}
	 */
	public void updateItem(String param) {
		if (!Tools.isStrEmpty(param)) {
			JSONObject dataObj = JSONObject.parseObject(param);
			String date = dataObj.getString("date");
			JSONObject item = dataObj.getJSONObject("item");
			// A date off the grid gives -1, for which the adapter's updateItem does nothing.
			int position = adapter.getPositionFromDate(date);

			adapter.updateItem(position, item);
		}
	}

	/**
	 * 传入日期或位置，获取对应的数据
	 * 
	 * @param param
	 *            {"isDate":true,"date":"2014-12-20"}
	 * @return 传入参数为空时返回"{}"
	 */
	public String getItem(String param) {
		if (Tools.isStrEmpty(param)) {
			return "{}";
		} else {
			JSONObject dataObj = JSONObject.parseObject(param);
			boolean isDate = dataObj.getBooleanValue("isDate");
			int position;
			if (isDate) {
				position = adapter.getPositionFromDate(dataObj
						.getString("date"));
			} else {
				// With isDate false, the date key holds a cell index instead.
				position = dataObj.getIntValue("date");
			}
			// A date off the current grid gives -1, which has no cell: "{}" as for an empty param.
			return position < 0 ? "{}" : adapter.getDatas().getJSONObject(position).toJSONString();
		}
	}

	private void setOnClickTags(String onClickTags) {
		if (!Tools.isStrEmpty(onClickTags)) {
			JSONArray jsonArray = JSONArray.parseArray(onClickTags);
			if (null != jsonArray) {
				for (int i = 0; i < jsonArray.size(); i++) {
					// Only the keys matter, since the adapter checks them with containsKey.
					this.onClickTags.put(jsonArray.getString(i), "");
				}
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only horizontal distance counts: moving from x 400 to x 200 gives 200, above 120, so
		// onSwipeLeft; the reverse gives onSwipeRight, and velocity is ignored.
		if(e1.getX() - e2.getX() > 120){  
			EventManager.callBack(context, modelId + "onSwipeLeft", "");
			return true;
		}else if(e1.getX() - e2.getX() < -120){  
			EventManager.callBack(context, modelId +"onSwipeRight", "");
			return true;
		}  
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}

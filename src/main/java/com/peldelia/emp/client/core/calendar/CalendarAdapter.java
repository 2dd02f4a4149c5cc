/*
 * Builds the 42 cells of a month grid and binds them to views built from JSON templates.
 * getCalendar asks SpecialCalendar for the month's length, the weekday of its first day and the
 * previous month's length. getweek then fills dayNumber with day, lunar text and date joined by
 * dots, and dealDatas turns those into the JSON objects in datas that getView renders.
 * updateYearAndMonth reruns that chain for another month, after which setRefreshData can merge
 * extra fields into cells by date. Rendering, clicks and date lookups all read datas, dayOfWeek
 * and daysOfMonth, so these must be rebuilt before notifyDataSetChanged.
 */
package com.peldelia.emp.client.core.calendar;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeLabel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarAdapter extends BaseAdapter {

	public BaseWidgetModel currentChild;
	private boolean isLeapyear = false; // 是否为闰年
	private int daysOfMonth = 0; // 某月的天数
	private int dayOfWeek = 0; // 具体某一天是星期几
	private int lastDaysOfMonth = 0; // 上一个月的总天数
	private int firstDayOfCalendar = 0; // 记录日历中第一天是几号，可能为一号、上个月末、下个月初

	/**
	 * Each entry is day, lunar text and yyyy-MM-dd date joined by dots, e.g. 5, the lunar text and
	 * 2014-03-05; dealDatas and dealRefreshDatas split on dots, so the fields only line up while
	 * the lunar text holds no dot.
	 */
	private String[] dayNumber = new String[42]; // 一个gridview中的日期存入此数组中
	/**
	 * Day of month shown in each cell, filled alongside dayNumber by getweek.
	 */
	private int[] dayIndex = new int[42];
	private SpecialCalendar sc = null;
	private LunarCalendar lc = null;
	// 日历的年和月
	private String currentYear = "";
	private String currentMonth = "";
	private String currentDay = "";

	/**
	 * Unpadded pattern, so today's month and day come out as 3 rather than 03.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
	private String sysDate = "";
	private String sys_year = "";
	private String sys_month = "";
	private String sys_day = "";

	private Map<String,String> onclickTags;
	
	/**
	 * keyIds and idKeys map each template key to its index in the key set's iteration order and
	 * back; getView picks a template by the index string of its view type.
	 */
	private HashMap<String, String> keyIds = new HashMap<String, String>();
	private HashMap<String, String> idKeys = new HashMap<String, String>();

	private BaseActivity context;
	private String modelId;
	private JSONArray datas;



	private JSONObject templates;

	/**
	 * Maps yyyy-MM-dd date strings to objects whose fields dealRefreshDatas merges into the
	 * matching cells.
	 */
	private JSONObject refreshData = new JSONObject();

	public CalendarAdapter() {
		Date date = new Date();
		sysDate = sdf.format(date);
		sys_year = sysDate.split("-")[0];
		sys_month = sysDate.split("-")[1];
		sys_day = sysDate.split("-")[2];
	}

	public CalendarAdapter(BaseActivity context, JSONArray datas,
			JSONObject templates, String modelId
			,Map<String,String> onClickTags, String year, String month

	) {
		this();
		this.context = context;
		// sc and lc must exist before getCalendar below, which reads both; the passed-in datas is
		// then replaced by the 42 generated cells.
		this.sc = new SpecialCalendar();
		this.lc = new LunarCalendar();
		this.datas = datas;
		this.currentYear = year;
		this.currentMonth = month;
		Log.d("calendar", "currentYear:" + currentYear + ",currentMonth"
				+ currentMonth);
		getCalendar(Integer.parseInt(currentYear), Integer
				.parseInt(currentMonth));
		this.context = context;
		this.templates = templates;
		this.modelId = modelId;
		this.onclickTags = onClickTags;
		Set<String> keys = templates.keySet();
		Iterator<String> it = keys.iterator();
		// Indices follow the key set's iteration order, so which template gets index 0 depends on
		// that order.
		int i = 0;
		while (it.hasNext()) {
			String key = it.next();
			keyIds.put(key, "" + i);
			idKeys.put("" + i, key);
			i++;
		}

	}

	/**
	 * 点击上个月或下个月之后，更新当前的年和月
	 * 
	 * @param jumpMonth
	 * @param jumpYear
	 * @param year_c
	 * @param month_c
	 * @param day_c
	 */
	public void updateYearAndMonth(int jumpMonth, int jumpYear, int year_c,
			int month_c, int day_c) {
		this.sc = new SpecialCalendar();
		this.lc = new LunarCalendar();
		int stepYear = year_c + jumpYear;
		int stepMonth = month_c + jumpMonth;
		// month_c + jumpMonth is a month count that may leave 1 to 12, and both branches fold it
		// back into a year and a month: month_c 12 with jumpMonth 1 gives 13, so year_c + 1 and
		// January, while 12 with jumpMonth 0 takes the multiple-of-12 case and gives year_c and
		// December.
		if (stepMonth > 0) {
			// 往下一个月滑动
			if (stepMonth % 12 == 0) {
				stepYear = year_c + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = year_c + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// 往上一个月滑动
			stepYear = year_c - 1 + stepMonth / 12;
			// For zero or negative totals Java division and remainder truncate toward zero:
			// month_c 1 with jumpMonth -2 gives -1, so year_c - 1 and month 11, and jumpMonth -13
			// gives -12, so year_c - 2 and month 12.
			stepMonth = stepMonth % 12 + 12;
			if (stepMonth % 12 == 0) {

			}
		}

		this.currentYear = String.valueOf(stepYear);
		this.currentMonth = String.valueOf(stepMonth);
		this.currentDay = String.valueOf(day_c);
		Log.d("calendar", "currentYear:" + currentYear + ",currentMonth"
				+ currentMonth);
		// Rebuilding replaces datas with fresh cells, which drops fields merged in by an earlier
		// setRefreshData.
		getCalendar(Integer.parseInt(currentYear), Integer
				.parseInt(currentMonth));

	}

	@Override
	public int getCount() {
		// Six weeks of seven days, including the leading and trailing days of the neighbouring
		// months.
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 此方法可以通过调整listview中每个item的布局来改变日历中某些天的特殊样式。
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This class does not override getItemViewType, so BaseAdapter returns 0 and every cell
		// uses the template mapped to index 0; the modelId + NativeListView key is the fallback.
		int templateType = getItemViewType(position);
		if (null == convertView) {
			// 通过模版,组装页面,并将组装好的页面缓存到convertView中
			HashMap<String, BaseWidgetModel> tagViews = new HashMap<String, BaseWidgetModel>();
			HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();
			String s = idKeys.get("" + templateType);
			JSONObject tem = templates.getJSONObject(s);
			if (null == tem) {
				tem = templates.getJSONObject(modelId + "NativeListView");
			}
			if (null == tem) {
				Log.e("listView 模版出错：", "第" + position + "行没有模版");
			}
			// tagViews and adapterTagViews are handed to createListviewUIModel and then attached
			// to the row model, where the bind steps look widgets up by tag; the built view keeps
			// its model as tag, so recycled views skip this build.
			INativeUIModel newNative = context.createListviewUIModel(tem,
					null, tagViews, adapterTagViews);
			newNative.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			((BaseWidgetModel)newNative).setAdapterTagViews(adapterTagViews);
			((BaseWidgetModel)newNative).setTagViews(tagViews);
			newNative.render();
			convertView = newNative.getNativeWidget();
			convertView.setTag(newNative);
		}
		// Blocking descendant focus keeps focusable children from taking focus away from the grid
		// cell.
		if (convertView instanceof ViewGroup) {
			((ViewGroup) convertView)
					.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		BaseWidgetModel rowModel = (BaseWidgetModel) convertView.getTag();
		HashMap<String, BaseWidgetModel> tagViews = rowModel.getTagViews();
		JSONObject obj = datas.getJSONObject(position);
		// The bind path is chosen by size: with at least as many tagged widgets as data fields,
		// e.g. 3 tags for day, lunar and date, bind by tag; otherwise walk the data keys plus the
		// click tags.
		if (tagViews.size() >= datas.getJSONObject(position).size()) {
			dealForByTag(position, tagViews,rowModel);
		} else {
			dealForByData(position, tagViews, rowModel);
		}
		return convertView;
	}

	public void updateItem(int position, JSONObject data){
		// getPositionFromDate returns -1 for a date not on the grid, and that value replaces
		// nothing.
		if(position != -1){
			datas.remove(position);
			datas.add(position, data);
			notifyDataSetChanged();
		}
	}
	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * The merge works on the current datas, so it belongs after updateYearAndMonth has rebuilt the
	 * month.
	 */
	public void setRefreshData(JSONObject refreshData) {
		this.refreshData = refreshData;
		dealRefreshDatas();

	}


	// 得到某年的某月的天数且这月的第一天是星期几
	private void getCalendar(int year, int month) {
		isLeapyear = sc.isLeapYear(year); // 是否为闰年
		daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
		dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
		lastDaysOfMonth = sc.getDaysOfMonth(isLeapyear, month - 1); // 上一个月的总天数
		// The day number in the grid's first cell; getPositionFromDate uses it for previous-month
		// dates.
		firstDayOfCalendar = sc.getFirstDayOfCalendar(year, month);
		getweek(year, month);
		dealDatas();
	}

	

	private void dealDatas() {
		JSONArray jsonArr = new JSONArray();
		int length = 42;
		for (int i = 0; i < length; i++) {
			JSONObject json = new JSONObject();
			String[] fields = dayNumber[i].split("\\.");
			String day = fields[0];
			String lunar = fields[1];
			String date = fields[2];
			json.put("day", day);
			json.put("lunar", lunar);
			json.put("date", date);
			jsonArr.add(json);
		}
		this.datas = jsonArr;
		
	}

	/**
	 * Cell i is paired with dayNumber[i], so datas must still line up with the current grid; a
	 * cell whose date is a key of refreshData gets that object's fields added, overwriting equal
	 * keys.
	 */
	private void dealRefreshDatas() {
		JSONArray jsonArr = new JSONArray();
		int length = this.datas.size();
		for (int i = 0; i < length; i++) {
			JSONObject json = this.datas.getJSONObject(i);
			String date = dayNumber[i].split("\\.")[2];
			if(refreshData.containsKey(date)){
				JSONObject refreshData_ = this.refreshData.getJSONObject(date);
				json.putAll(refreshData_);
			}
			
			jsonArr.add(json);
		}
		this.datas = jsonArr;
	}
	/**
	 * 将一个月中的每一天的值添加入数组dayNuber中
	 * 
	 * @param year
	 * @param month
	 */
	private void getweek(int year, int month) {
		// Counts the next month's days from 1 for the trailing cells.
		int j = 1;
		String lunarDay;
		String allDays = "";
		for (int i = 0; i < dayNumber.length; i++) {
			// Leading cells count back from the previous month's end: with 30 days there and
			// dayOfWeek 3, temp is 28 and cells 0 to 2 show 28, 29 and 30.
			if (i < dayOfWeek) {
				// 前一个月
				int temp = lastDaysOfMonth - dayOfWeek + 1;
				lunarDay = lc.getLunarDate(year, month - 1, temp + i, false);
				dayNumber[i] = (temp + i) + "." + lunarDay;
				dayIndex[i] = (temp + i);
				dayNumber[i] = dayNumber[i] + "."
						+ generateDate(year, month - 1, temp + i);
			} else if (i < daysOfMonth + dayOfWeek) {
				// 本月的日期
				String day = String.valueOf(i - dayOfWeek + 1);
				// Cells from dayOfWeek on show day i - dayOfWeek + 1; with dayOfWeek 3 and 31
				// days, cells 3 to 33 show 1 to 31.
				lunarDay = lc.getLunarDate(year, month, i - dayOfWeek + 1, false);
				dayNumber[i] = (i - dayOfWeek + 1) + "." + lunarDay;
				dayIndex[i] = (i - dayOfWeek + 1);
				dayNumber[i] = dayNumber[i] + "."
						+ generateDate(year, month, i - dayOfWeek + 1);
			} else { // 下个月
				// The remaining cells continue into the next month, e.g. cells 34 to 41 show 1 to
				// 8 in the case above; month + 1 may be 13, which generateDate wraps.
				lunarDay = lc
						.getLunarDate(year, month + 1, j, false);
				dayIndex[i] = j;
				dayNumber[i] = j + "." + lunarDay;
				dayNumber[i] = dayNumber[i] + "."
						+ generateDate(year, month + 1, j) ;
				j++;
			}
		}
		allDays = "";
		for (int i = 0; i < dayNumber.length; i++) {
			allDays += (dayNumber[i] + ":");
		}

	}

	/**
	 * Turns month 0 or 13 from getweek into December of the year before or January of the year
	 * after, then reformats with zero padding, e.g. 2014, 3, 5 gives 2014-03-05.
	 */
	private String generateDate(int year,int month,int day){
		if(month == 0){
			year = year-1;
			month = 12;
		}
		if(month == 13){
			year = year+1;
			month = 1;
		}
		
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-M-dd").parse(year + "-"+ month + "-" + day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
	/**
	 * 根据数据值进行渲染
	 * @param position
	 * @param tagViews
	 * @param rowModel
	 */
	private void dealForByData(final int position,
			HashMap<String, BaseWidgetModel> tagViews, BaseWidgetModel rowModel) {
		try {
			JSONObject obj = datas.getJSONObject(position);
			Set<String> set = new HashSet<String>();
			set.addAll(obj.keySet());
			// Click tags join the data keys so their listeners are wired even when the cell holds
			// no value for them.
			set.addAll(onclickTags.keySet());
			Iterator<String> it = set.iterator();
			boolean isCurrentMonth = false;
			// Positions from dayOfWeek up to dayOfWeek + daysOfMonth - 1 belong to the shown
			// month; labels in other cells are greyed out below.
			if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
				isCurrentMonth = true;
			}
			while (it.hasNext()) {
				String key = it.next();
				List<BaseWidgetModel> adapterTags = rowModel.getAdapterTagViews().get(key);
				if(null != adapterTags && adapterTags.size() > 0){
					for (int i = 0;i < adapterTags.size();i++){
						adapterTags.get(i).setValue(obj.getString(key));
					}
				}
				BaseWidgetModel child = tagViews.get(key);
				if (null == child) {
					// Searches the row's widget tree when the tag is not in tagViews.
					child = rowModel.findModelByTag(key);
				}
				if(child != null){
					String value = obj.getString(key);
					child.setValue(value);
					if (!Tools.isStrEmpty(child.getTag())) {
						// The widget gets the id tag plus position, e.g. tag day in cell 5 gives
						// day5, and is registered under it in the activity's objects.
						child.setModelId(child.getTag() + position);
						context.getObjects().put(child.getModelId(), child);
					}
					if (!isCurrentMonth && child instanceof NativeLabel) {
						NativeLabel label = (NativeLabel) child;
						((TextView) label.getNativeWidget()).setTextColor(Color
								.parseColor("#CDCDCD"));
					} else if (child instanceof NativeLabel) {
						NativeLabel label = (NativeLabel) child;
						// Current-month labels use their own color property, or black when it is
						// empty.
						String color = label.getFinalProperty("color");
						if (!Tools.isStrEmpty(color)) {
							((TextView) label.getNativeWidget())
									.setTextColor(Color.parseColor(color));
						} else {
							((TextView) label.getNativeWidget())
									.setTextColor(Color.parseColor("#000000"));
						}
					}
					
				}
				if (onclickTags.containsKey(key)) {
					dealEvent(rowModel,position, key);
				}
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据标签进行渲染
	 * 
	 * @param tagViews
	 * @param rowModel
	 */
	private void dealForByTag(final int position,
			HashMap<String, BaseWidgetModel> tagViews, BaseWidgetModel rowModel) {
		// Walks every tagged widget; a missing value clears the widget instead of leaving text
		// from a recycled row.
		Iterator<String> iterator = tagViews.keySet().iterator();
		JSONObject values = datas.getJSONObject(position);
		
		boolean isCurrentMonth = false;
		if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
			isCurrentMonth = true;
		}
		while (iterator.hasNext()) {
			String key = iterator.next();
			BaseWidgetModel child = tagViews.get(key);
			String tag = child.getTag();
			String value = JsonUtil.getString(values, tag);
			if (value != null) {
				List<BaseWidgetModel> adapterTags = rowModel.getAdapterTagViews().get(tag);
				if(null != adapterTags && adapterTags.size() > 0){
					for(int i =0; i<adapterTags.size();i++){
						adapterTags.get(i).setValue(value);		
					}
				}
				child.setValue(value);
				if (!isCurrentMonth && child instanceof NativeLabel) {
					NativeLabel label = (NativeLabel) child;
					((TextView) label.getNativeWidget()).setTextColor(Color
							.parseColor("#CDCDCD"));
				} else if (child instanceof NativeLabel) {
					NativeLabel label = (NativeLabel) child;
					String color = label.getFinalProperty("color");
					if (!Tools.isStrEmpty(color)) {
						((TextView) label.getNativeWidget())
								.setTextColor(Color.parseColor(color));
					} else {
						((TextView) label.getNativeWidget())
								.setTextColor(Color.parseColor("#000000"));
					}
				}
			}else{
				child.setValue("");
			}
			if (!Tools.isStrEmpty(child.getTag())) {
				child.setModelId(child.getTag() + position);
				context.getObjects().put(child.getModelId(), child);
			}
			if (onclickTags.containsKey(tag)) {
				dealEvent(rowModel,position, tag);
			}
		}
	}
	/**
	 * 处理事件
	 * @param rowmModel
	 * @param position
	 * @param tag
	 */
	private void dealEvent(BaseWidgetModel rowmModel,final int position, final String tag){
		// Only widgets in tagViews get listeners, and the model and its native view both get the
		// same one.
		BaseWidgetModel keyTag = rowmModel.getTagViews().get(tag);
		if (null != keyTag) {
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// datas is read at click time, so the callback carries the cell as it is then,
					// including later refreshes or replacements.
					EventManager.callBack(context, getModelId() + "onItemClick",
							position, tag, datas
									.get(position), getModelId());
				}
			};
			keyTag.setOnClickListener(clickListener);
			keyTag.getNativeWidget().setOnClickListener(clickListener);
			View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					EventManager.callBack(context, getModelId() + "onItemLongClick",
							position, tag, datas
									.get(position), getModelId());
					// Returning false leaves the long press unconsumed.
					return false;
				}
			};
			keyTag.setOnLongClickListener(longClickListener);
			keyTag.getNativeWidget().setOnLongClickListener(longClickListener);
		}
	}
	
	
	/**
	 * Expects yyyy-MM-dd with month and day at fixed offsets; only the month is compared, and the
	 * parsed int is turned back into unpadded text to match currentMonth.
	 */
	public int getPositionFromDate(String date){
		int month = Integer.parseInt(date.substring(5, 7));
		int day = Integer.parseInt(date.substring(8, 10));
		int position = -1;
		if(currentMonth.equals(""+month)){
			// Same month, e.g. dayOfWeek 3 and day 1 give cell 3.
			position = (dayOfWeek+day - 1);
		}else if(currentMonth.equals(""+(month+1))){
			// The date lies in the previous month; a grid starting on the 1st has no such cells,
			// otherwise e.g. firstDayOfCalendar 28 and day 30 give cell 2.
			if(firstDayOfCalendar == 1){
				position = -1;
			}else{
				position = (day - firstDayOfCalendar);
			}
		}else if(currentMonth.equals(""+(month-1))){
			// Next month's days follow the shown month's cells, e.g. 31 + 3 + 1 - 1 = 34 for its
			// 1st.
			position = (daysOfMonth+dayOfWeek +day-1);
		}
		// A date outside the 42 cells (before the first or after the last) gives -1 as well.
		if(position < 0 || position >= dayNumber.length){
			position = -1;
		}
		return position;
	}
}

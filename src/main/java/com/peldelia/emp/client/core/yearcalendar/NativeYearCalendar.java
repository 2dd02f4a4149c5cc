/*
 * Works as a year-calendar widget that holds a year and a selected "yyyy-MM-dd" string. The inner
 * view draws twelve month grids from that state and maps a finished tap back to a date. A tap then
 * goes through setValue and fires onChange with the old and new value. render applies the year and
 * then the value, and each step redraws.
 */
package com.peldelia.emp.client.core.yearcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年历：一年12个月按3列4行排列，year为年份（默认今年），value为选中日期"yyyy-MM-dd"；
 * 点击日期触发onChange(旧值,新值)
 */
public class NativeYearCalendar extends BaseWidgetModel {

	private static final long serialVersionUID = 1L;
	private static final String WEEK = "日一二三四五六";
	/**
	 * Set once when the model is created; it only changes when setYear gets a non-empty string.
	 */
	private int year = Calendar.getInstance().get(Calendar.YEAR);
	private YearView yearView;

	public NativeYearCalendar(BaseActivity context) {
		super(context);
		this.setType("emp-yearCalendar");
	}

	@Override
	public void creatUi() {
		yearView = new YearView(context);
		setNativeWidget(yearView);
	}

	@Override
	public void render() {
		super.render();
		setYear(getFinalProperty("year"));
		setValue(getProperty("value"));
	}

	public void setYear(String year) {
		// An empty or null year keeps the previous year. Integer.parseInt throws
		// NumberFormatException on non-numeric text.
		if (!Tools.isStrEmpty(year)) {
			this.year = Integer.parseInt(year);
			yearView.invalidate();
		}
	}

	public String getYear() {
		return String.valueOf(year);
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
		// Redrawing makes the highlighted day follow the new value.
		yearView.invalidate();
	}

	/** 该月1日是星期几（0为星期日）和该月天数 */
	private int[] monthInfo(int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time-of-day fields, so only year, month and day affect the
		// result. month is 0-based, as Calendar expects.
		c.clear();
		c.set(year, month, 1);
		// DAY_OF_WEEK counts Sunday as 1, so subtracting 1 lines the result up with WEEK, where
		// index 0 is Sunday.
		return new int[] { c.get(Calendar.DAY_OF_WEEK) - 1, c.getActualMaximum(Calendar.DAY_OF_MONTH) };
	}

	private String date(int month, int day) {
		// Converts the 0-based month to 1-based and zero-pads all fields. Locale.US keeps the
		// digits ASCII, so the result matches the value and "today" strings character for
		// character.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
	}

	/** 每个月占7列8行（月名、星期、6周），格子边长为宽度的1/21 */
	private class YearView extends View {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		YearView(Context context) {
			super(context);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int w = MeasureSpec.getSize(widthSpec);
			// The grid is 3 months of 7 cells across (21) and 4 months of 8 cells down (32).
			// Example: width 420 gives 20-pixel cells and a height of 640.
			setMeasuredDimension(w, w * 32 / 21);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cell = getWidth() / 21f;
			// Today is formatted in the same pattern as date(), so equals() can spot it.
			String today = String.format(Locale.US, "%1$tY-%1$tm-%1$td", Calendar.getInstance());
			for (int m = 0; m < 12; m++) {
				// Month m sits in grid column m%3 and row m/3. Example: m = 4 gives an origin 7
				// cells right and 8 cells down.
				float bx = (m % 3) * 7 * cell, by = (m / 3) * 8 * cell;
				int[] info = monthInfo(m);
				paint.setTextSize(cell * 0.8f);
				paint.setColor(Color.parseColor("#3366CC"));
				canvas.drawText((m + 1) + "月", bx + cell * 3.5f, by + cell * 0.8f, paint);
				paint.setTextSize(cell * 0.55f);
				paint.setColor(Color.GRAY);
				for (int i = 0; i < 7; i++) {
					canvas.drawText(WEEK.substring(i, i + 1), bx + (i + 0.5f) * cell, by + cell * 1.7f, paint);
				}
				for (int d = 1; d <= info[1]; d++) {
					// Slot index counted from the month's first weekday. Rows 0 and 1 hold the
					// title and the weekday names, so weeks start at row 2. Example: first day
					// Wednesday (3), day 10 gives index 12, which is column 5, grid row 3.
					int index = info[0] + d - 1;
					float x = bx + (index % 7 + 0.5f) * cell, y = by + (index / 7 + 2) * cell;
					String date = date(m, d);
					if (date.equals(value)) {
						paint.setColor(Color.parseColor("#3399FF"));
						canvas.drawCircle(x, y + cell / 2, cell / 2, paint);
					}
					// Color priority is selected (white over the circle), then today (red), then
					// black.
					paint.setColor(date.equals(value) ? Color.WHITE : date.equals(today) ? Color.RED : Color.BLACK);
					canvas.drawText(String.valueOf(d), x, y + cell * 0.7f, paint);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				float cell = getWidth() / 21f;
				// Inverts the drawing layout. Example: 20-pixel cells, x 150 and y 250 give col 7,
				// row 12, month 12/8*3 + 7/7 = 4. The day is (12%8-2)*7 + 7%7 - firstWeekday + 1,
				// which is 12 when the first weekday is 3.
				int col = (int) (e.getX() / cell), row = (int) (e.getY() / cell);
				int month = row / 8 * 3 + col / 7;
				// A touch at the bottom or right edge can give an index of 12 or more, which has
				// no month. info is then null and the tap is ignored.
				int[] info = month < 12 ? monthInfo(month) : null;
				int day = (row % 8 - 2) * 7 + col % 7 - (info == null ? 0 : info[0]) + 1;
				// Ignores taps on the title and weekday rows (row%8 < 2) and on the empty slots
				// before day 1 or after the last day.
				if (info != null && row % 8 >= 2 && day >= 1 && day <= info[1]) {
					// The old value is kept because setValue overwrites it before the callback.
					String old = value;
					setValue(date(month, day));
					EventManager.callBack(context, getModelId() + "onChange", old, value);
				}
			}
			super.onTouchEvent(e);
			// Returning true for every action, DOWN included, is what makes the view receive the
			// later ACTION_UP that selects a date.
			return true;
		}
	}
}

/*
 * Checks NativeCalendar widgets built through WidgetPage for February and March 2024 with a day
 * template. An item click reports its position, the template name and the cell's date, and
 * nextMonth moves each calendar on its own. updateItem changes only cells whose date is on the
 * grid. cell reads a grid position's date back through getItem.
 */
package com.peldelia.emp.client.core.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeCalendarTest {

	@Test
	public void cellsReportTheirDateAndEachCalendarTurnsItsOwnMonths() {
		WidgetPage p = new WidgetPage("var day = new Emp.Panel({width : '40', height : '30'}); day.add(new Emp.Label({tag : 'day'}));"
				+ "function cal(m) { return new Emp.Widget('com.peldelia.emp.client.core.calendar.NativeCalendar',"
				+ " {width : '100%', year : '2024', month : m, template : {d : day}}); }"
				+ "var feb = on(cal('2'), 'onItemClick'), mar = cal('3'); Emp.page.add(feb); Emp.page.add(mar);");
		GridView grid = (GridView) p.view("feb");
		// Position 4 is 2024-02-01: February 1, 2024 is a Thursday and the grid starts on Sunday,
		// January 28, at position 0.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		String event = p.take();
		assertTrue(event, event.startsWith("onItemClick(4,calendarItem,{") && event.contains("\"date\":\"2024-02-01\""));

		p.eval("feb.call('nextMonth', ''); mar.call('nextMonth', '');");
		// After nextMonth feb shows March; its grid starts Sunday, February 25, so position 10 is
		// March 6. mar moves to April, whose grid starts March 31, so position 10 is April 10.
		assertEquals("2024-03-06", cell(p, "feb", 10));
		assertEquals("2024-04-10", cell(p, "mar", 10));
	}

	@Test
	public void anUpdateForADayOffTheGridChangesNoCell() {
		WidgetPage p = new WidgetPage("var day = new Emp.Panel({width : '40', height : '30'}); day.add(new Emp.Label({tag : 'day'}));"
				+ "var feb = new Emp.Widget('com.peldelia.emp.client.core.calendar.NativeCalendar',"
				+ " {width : '100%', year : '2024', month : '2', template : {d : day}}); Emp.page.add(feb);");
		NativeCalendar feb = p.model("feb");
		// The February grid covers January 28 to March 9, 42 cells in six weeks. January 10 and
		// March 20 fall outside it, and only March 2, at position 34, is changed.
		feb.updateItem("{date : '2024-01-10', item : {date : 'x'}}");
		feb.updateItem("{date : '2024-03-20', item : {date : 'x'}}");
		feb.updateItem("{date : '2024-03-02', item : {date : 'x'}}");
		assertEquals("2024-01-28", cell(p, "feb", 0));
		assertEquals("x", cell(p, "feb", 34));
		assertEquals("2024-03-09", cell(p, "feb", 41));
		// Looking up a date off the grid by isDate answers an empty object.
		assertEquals("{}", feb.getItem("{isDate : true, date : '2024-03-20'}"));
	}

	private static String cell(WidgetPage p, String var, int position) {
		// getItem takes a JSON query with a position, and the answer's date field is read from its
		// JSON text.
		return JSONObject.parseObject(p.<NativeCalendar> model(var).getItem("{date : " + position + "}")).getString("date");
	}
}

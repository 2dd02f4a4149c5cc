/*
 * Taps one day cell of a year calendar and then changes its year from script. It checks that the
 * tap replaces the chosen day and that the year change leaves that day as it was.
 */
package com.peldelia.emp.client.core.yearcalendar;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeYearCalendarTest {

	@Test
	public void tappingADayChoosesIt() {
		WidgetPage p = new WidgetPage("var yc = on(new Emp.YearCalendar({year : '2024', value : '2024-03-05', width : '100%'}), 'onChange'); Emp.page.add(yc);");
		View v = p.view("yc");
		// Twenty-one square cells across, which is three months of seven columns side by side. The
		// same size is used for both axes of the touch.
		float cell = v.getWidth() / 21f;
		// 1 January 2024 is a Monday: the 5th is in column 5 (Sunday first) of January's first week row
		p.touch(v, 5.5f * cell, 2.5f * cell, 5.5f * cell, 2.5f * cell);
		assertEquals("onChange(2024-03-05,2024-01-05);", p.take());
		// Year and value are read back through a context value. The chosen day keeps its earlier
		// year after the switch.
		p.eval("yc.setYear('2025'); EmpBridge.setContextValue('ev', yc.getYear() + ' ' + yc.getValue());");
		assertEquals("2025 2024-01-05", p.take());
	}
}

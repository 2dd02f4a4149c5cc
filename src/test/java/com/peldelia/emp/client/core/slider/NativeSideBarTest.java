/*
 * Places a list and a side bar bound to it in one row. The bar is touched at a letter's height and
 * then given a value from script. Each step checks the change event (old value, then new) and the
 * first visible row of the list.
 */
package com.peldelia.emp.client.core.slider;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeSideBarTest {

	/**
	 * Depth-first search for the first list view at or below v, because the widget's own view may
	 * wrap the list. Returns null when there is none.
	 */
	static AbsListView list(View v) {
		if (v instanceof AbsListView) {
			return (AbsListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AbsListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void touchingALetterReportsItAndScrollsTheBoundListToIt() {
		WidgetPage p = new WidgetPage("var list = new Emp.ListView({enableSideBar : 'true', width : '200', height : '80',"
				+ " template : {row : new Emp.Label({tag : 'name', height : '40'})}, items : [{name : 'Zebra'}, {name : 'Apple'},"
				+ " {name : 'Banana'}, {name : 'Cherry'}, {name : 'Date'}, {name : 'Egg'}, {name : 'Fig'}, {name : 'Melon'}, {name : 'Nut'}]});"
				+ "var bar = on(new Emp.SideBar({listId : list.id, width : '30', height : '270'}), 'onChange');"
				+ "var row = new Emp.Panel({layout : 'HBox', width : '100%'}); row.add(list); row.add(bar); Emp.page.add(row);");
		View bar = p.view("bar");
		float m = bar.getHeight() * 12.5f / 27; // M, the 13th of A-Z#
		// Down and up land at the same point, halfway through a band. The bar's height is 27
		// bands, so 12.5 bands down cannot round into a neighbouring letter.
		p.touch(bar, 5, m, 5, m);
		assertEquals("onChange(null,M);", p.take());
		// With the side bar on, rows come out sorted by name: Apple is 0, Banana 1, and so on to
		// Melon 6, with Zebra last. So M scrolls to row 6 and B to row 1.
		assertEquals(6, list(p.view("list")).getFirstVisiblePosition());
		// Setting the value from script raises the same change event as a touch, with M as the old
		// value.
		p.eval("bar.setValue('B');");
		assertEquals("onChange(M,B);", p.take());
		assertEquals(1, list(p.view("list")).getFirstVisiblePosition());
	}
}

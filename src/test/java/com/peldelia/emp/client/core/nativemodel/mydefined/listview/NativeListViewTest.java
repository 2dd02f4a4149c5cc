/*
 * Robolectric tests for the script's ListView. ROW and items build a row template and n items in
 * script, and TITLES gives the three pull texts for a header or footer. One test puts a plain list
 * and a pull-to-refresh list on one page. It checks that clicks on a row or on a tagged button
 * report their item and that the plain list keeps its own kind. The other test drags each list
 * past its distance and expects onLoadMore with the direction of the pull.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;
import com.peldelia.emp.client.uitl.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeListViewTest {

	/**
	 * row() returns a template whose row has a label tagged name and a button tagged go/btn.
	 * items(n) yields 'item 0' to 'item n-1'.
	 */
	private static final String ROW = "function row() { var p = new Emp.Panel({width : '100%', height : '40'});"
			+ " p.add(new Emp.Label({tag : 'name', width : '150'})); p.add(new Emp.Button({tag : 'btn', value : 'go'})); return {r : p}; }"
			+ "function items(n) { var a = []; for (var i = 0; i < n; i++) a.push({name : 'item ' + i}); return a; }";

	/**
	 * The three %s are filled below with the same word, so each side's states read, for example,
	 * 'pull down', 'release down', 'loading down'.
	 */
	private static final String TITLES = "{pulling : 'pull %s', ready : 'release %s', refreshing : 'loading %s'}";

	@Test
	public void twoListsOnOnePageKeepTheirOwnKindAndRowsReportTheirItem() {
		WidgetPage p = new WidgetPage(ROW + "var plain = on(new Emp.ListView({width : '100%', height : '200', items : items(4), template : row(),"
				+ " onClickTags : ['btn']}), 'onItemClick'); Emp.page.add(plain);"
				+ "var pull = new Emp.ListView({width : '100%', height : '200', refreshType : 'all', items : items(2), template : row(),"
				+ " headerSetting : {style : 'title', title : " + String.format(TITLES, "down", "down", "down") + "},"
				+ " bottomSetting : {style : 'title', title : " + String.format(TITLES, "up", "up", "up") + "}}); Emp.page.add(pull);");
		// The rows live in the container's listviewBody, not in the container itself.
		EmpListView list = ((ListViewContainer) p.view("plain")).listviewBody;
		list.performItemClick(list.getChildAt(2), 2, 2);
		// A click on the row, not on a tagged child, reports the tag LISTVIEWROW.
		assertEquals("onItemClick(2,LISTVIEWROW,{\"name\":\"item 2\"});", p.take());
		((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
		assertTrue(p.take().startsWith("onItemClick(1,btn,{\"name\":\"item 1\"},"));
		assertNotNull(p.pages.find("go"));
		// the later pull-to-refresh list does not change the earlier list's kind
		assertTrue(((NativeListView) p.model("plain")).isScrollTop().contains("\"true\""));
		// With refreshType 'all', both the header and the footer show their pulling text.
		assertNotNull(p.pages.find("pull down"));
		assertNotNull(p.pages.find("pull up"));
	}

	@Test
	public void pullingAListPastItsDistanceLoadsMore() {
		WidgetPage p = new WidgetPage(ROW + "var plain = on(new Emp.ListView({width : '100%', height : '200', items : items(2), template : row(),"
				+ " enablePullUp : 'true', pullUpDistance : '20', pullUpEndDistance : '100', footer : new Emp.Label({value : 'more'})}), 'onLoadMore');"
				+ "var pull = on(new Emp.ListView({width : '100%', height : '200', refreshType : 'pullDown', items : items(2), template : row()}),"
				+ " 'onLoadMore'); Emp.page.add(plain); Emp.page.add(pull);");
		// Drags the plain list's body 240 dp up, well past pullUpDistance 20.
		drag(p, ((ListViewContainer) p.view("plain")).listviewBody, -240);
		assertEquals("onLoadMore(pullUp,);", p.take());
		// Drags the first child of the pull list's view 240 dp down.
		drag(p, ((ViewGroup) p.view("pull")).getChildAt(0), 240);
		assertEquals("onLoadMore(pullDown,);", p.take());
	}

	/** A finger moving dy dp over v in ten steps. */
	private static void drag(WidgetPage p, View v, int dy) {
		// Builds 12 points. x stays at 50, and y starts at 150 and moves dy dp in ten equal steps.
		// Math.min keeps the last two points at the end, so the finger rests before it lifts. For
		// dy -240 at density 1, y runs 150, 126, 102 and on to -90, then -90 twice.
		float[] xy = new float[24];
		for (int i = 0; i < 12; i++) {
			xy[2 * i] = 50;
			xy[2 * i + 1] = 150 + Tools.dip2px(p.activity(), dy) * Math.min(i, 10) / 10f;
		}
		p.touch(v, xy);
	}
}

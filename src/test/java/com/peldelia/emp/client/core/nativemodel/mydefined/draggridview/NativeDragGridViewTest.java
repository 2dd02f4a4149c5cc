/*
 * Robolectric tests for the script's DragGridView, a grid of cells built from a Panel template,
 * one cell per item. The first test checks that a click on a cell, or on a child whose tag is in
 * onClickTags, reports onItemClick with index, tag and item. It also checks that a long press,
 * then a move and a release, reorders the items and reports onItemDragChange. The second test
 * removes items by index until none are left.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.draggridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeDragGridViewTest {

	@Test
	public void cellsAndTheirTaggedChildrenReportTheItemAndALongPressDragsACell() {
		WidgetPage p = new WidgetPage("var cell = new Emp.Panel({layout : 'VBox', width : '100', height : '50'});"
				+ "cell.add(new Emp.Label({tag : 'name'})); cell.add(new Emp.Button({tag : 'del', value : 'x'}));"
				+ "var grid = on(on(new Emp.DragGridView({width : '100%', column : '3', isEnableDragGrid : 'true', template : {c : cell},"
				+ " items : [{name : 'g0'}, {name : 'g1'}, {name : 'g2'}], onClickTags : ['del']}), 'onItemClick'), 'onItemDragChange');"
				+ "Emp.page.add(grid);");
		// The GridView sits two levels inside the widget's view.
		GridView grid = (GridView) ((ViewGroup) ((ViewGroup) p.view("grid")).getChildAt(0)).getChildAt(0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// A click on the cell itself has no tag, which is reported as null.
		assertEquals("onItemClick(1,null,{\"name\":\"g1\"});", p.take());
		((ViewGroup) grid.getChildAt(2)).getChildAt(1).performClick();
		// Only the start is checked, because the event carries more after the item.
		assertTrue(p.take().startsWith("onItemClick(2,del,{\"name\":\"g2\"},"));

		View from = grid.getChildAt(0), to = grid.getChildAt(2);
		long t = SystemClock.uptimeMillis();
		// The finger goes down 5 px inside the top-left corner of cell 0.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
		// Holding for 600 ms of main looper time, past Android's long-press timeout, is what
		// starts the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
		// The finger is released over cell 2, with times after the held press so the events stay
		// in order.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
		p.pages.settle(50);
		// Moving g0 from index 0 to 2 shifts g1 and g2 down by one, which gives g1, g2, g0.
		assertEquals("onItemDragChange(0,2,[{\"name\":\"g1\"},{\"name\":\"g2\"},{\"name\":\"g0\"}]);", p.take());
	}

	@Test
	public void removingAnItemDropsThatItemFromTheItems() {
		WidgetPage p = new WidgetPage("var cell = new Emp.Panel({width : '100', height : '50'}); cell.add(new Emp.Label({tag : 'name'}));"
				+ "var grid = new Emp.DragGridView({width : '100%', column : '3', template : {c : cell}, items : [{name : 'g0'}, {name : 'g1'}]});"
				+ "Emp.page.add(grid);");
		// Removing index 1 leaves only g0, and removing index 0 then leaves [].
		p.eval("grid.removeItem('1'); EmpBridge.setContextValue('ev', grid.getItems());");
		assertEquals("[{\"name\":\"g0\"}]", p.take());
		p.eval("grid.removeItem('0'); EmpBridge.setContextValue('ev', grid.getItems());");
		assertEquals("[]", p.take());
	}
}

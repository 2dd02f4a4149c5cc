/*
 * Robolectric tests for the script's NestScrollView, which holds a head above a body. The first
 * test drags a 20-row list body upward and expects the head to fold first, by exactly maxScrollY.
 * It also expects onTrickyScroll to report progress from a fraction up to 1. The second test
 * checks the body height that resetMidContentHeight sets when the head has no height of its own.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.ListViewContainer;
import com.peldelia.emp.client.uitl.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeNestScrollViewTest {

	@Test
	public void scrollingAListBodyFirstFoldsTheHead() {
		WidgetPage p = new WidgetPage("var head = new Emp.Panel({width : '100%', height : '100'}); head.add(new Emp.Label({value : 'HEAD'}));"
				+ "var items = []; for (var i = 0; i < 20; i++) items.push({name : 'body ' + i});"
				+ "var row = new Emp.Panel({width : '100%', height : '30'}); row.add(new Emp.Label({tag : 'name'}));"
				+ "var body = new Emp.ListView({width : '100%', height : '300', items : items, template : {r : row}});"
				+ "var nest = on(new Emp.NestScrollView({width : '100%', height : '300', head : head, body : body, maxScrollY : '100'}),"
				+ " 'onTrickyScroll'); Emp.page.add(nest);");
		// The scrolling area is the first child of the widget's view, and its scrollY is how far
		// the head has folded.
		ViewGroup area = (ViewGroup) ((ViewGroup) p.view("nest")).getChildAt(0);
		int y = Tools.dip2px(p.activity(), 250), step = Tools.dip2px(p.activity(), 30);
		// The finger moves up from 250 dp in five steps of 30 dp, 150 dp in all, then holds the
		// last point. This is more than the maxScrollY of 100 dp.
		p.touch(((ListViewContainer) p.view("body")).listviewBody, 50, y, 50, y - step, 50, y - 2 * step, 50, y - 3 * step, 50, y - 4 * step,
				50, y - 5 * step, 50, y - 5 * step);
		String events = p.take();
		// The first event must be a fraction and the last must report 1. The events string serves
		// as the failure message.
		assertTrue(events, events.startsWith("onTrickyScroll(0.") && events.endsWith("onTrickyScroll(1);"));
		// Scrolling stops at maxScrollY, 100 dp, though the finger moved 150 dp.
		assertEquals(Tools.dip2px(p.activity(), 100), area.getScrollY());
	}

	@Test
	public void resettingTheBodyHeightCountsAHeadThatWrapsItsContent() {
		WidgetPage p = new WidgetPage("var head = new Emp.Panel({width : '100%'}); head.add(new Emp.Label({value : 'HEAD'}));"
				+ "var body = new Emp.Panel({width : '100%', height : '100'});"
				+ "var nest = new Emp.NestScrollView({width : '100%', height : '300', head : head, body : body, maxScrollY : '50'}); Emp.page.add(nest);");
		p.eval("nest.resetMidContentHeight('');");
		// The expected height is the nest's height plus maxScrollY of 50 dp, minus the head's
		// measured height and a further 10 px. The head was given no height, so its laid-out size
		// is what enters the sum.
		int expected = p.view("nest").getHeight() + Tools.dip2px(p.activity(), 50) - p.view("head").getHeight() - 10;
		assertEquals(expected, p.view("body").getLayoutParams().height);
	}
}

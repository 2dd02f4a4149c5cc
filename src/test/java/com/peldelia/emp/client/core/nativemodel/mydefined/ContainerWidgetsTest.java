/*
 * Robolectric tests for container widgets built from script. ViewPager and TabHost must show the
 * chosen page and report the change, SideMenu must open and close its menu, and ExpandListView
 * must build group and child rows from templates and report clicks. Two helpers build a label that
 * fills its parent and click the list row that holds a given view, so tests can reach rows by
 * their text. Events come back through take() in the order they fired.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.nativemodel.WidgetPage;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerWidgetsTest {

	/** A page label filling its container. */
	static String page(String text) {
		// The text goes inside single quotes as it is, so it must not contain a quote.
		return "new Emp.Label({value : '" + text + "', width : '100%', height : '100%'})";
	}

	/** Clicks the item of the AdapterView that holds view v. */
	static void clickItem(WidgetPage p, View v) {
		// Climbs to the direct child of the AdapterView, because a row's position is looked up
		// from that child and not from the inner label. v must sit inside an AdapterView.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		// Lets the click's posted work run before any events are read.
		p.pages.settle(50);
	}

	@Test
	public void viewPagerAndTabHostShowTheChosenPageAndReportTheChange() {
		WidgetPage p = new WidgetPage("var vp = on(new Emp.ViewPager({width : '100%', height : '100', value : '1'}), 'onChange');"
				+ "vp.add(" + page("vp A") + "); vp.add(" + page("vp B") + "); vp.add(" + page("vp C") + "); Emp.page.add(vp);"
				+ "var th = on(new Emp.TabHost({tabItems : [{title : 'T1'}, {title : 'T2'}], width : '100%', height : '100'}), 'onChange');"
				+ "th.add(" + page("page one") + "); th.add(" + page("page two") + "); Emp.page.add(th);");
		// The MyViewPager is found by its id inside the widget's view.
		MyViewPager pager = (MyViewPager) p.view("vp").findViewById(R.id.viewPager);
		// value '1' starts the pager on index 1, page "vp B".
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(p.pages.find("page one"));
		// The TabHost shows its first page and hides the others.
		assertEquals(View.GONE, p.pages.find("page two").getVisibility());

		p.eval("vp.setValue('2');");
		p.pages.find("T2").performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, p.pages.find("page two").getVisibility());
		assertEquals(View.GONE, p.pages.find("page one").getVisibility());
		// vp went from 1 to 2 and then the tab went from 0 to 1. Each is reported as
		// onChange(old,new), in the order the calls were made.
		assertEquals("onChange(1,2);onChange(0,1);", p.take());
		p.eval("EmpBridge.setContextValue('ev', vp.getValue() + th.getSelectTabId());");
		// getValue gives '2' and getSelectTabId gives '1', and joined as strings they make "21".
		assertEquals("21", p.take());
	}

	@Test
	public void sideMenuSlidesInAndOut() {
		WidgetPage p = new WidgetPage("var sm = on(new Emp.SideMenu({width : '100%', height : '200', menuWidth : '150'}), 'onOpenMenu');"
				+ "on(sm, 'onCloseMenu'); sm.add(new Emp.Label({value : 'the menu'})); sm.add(" + page("content") + "); Emp.page.add(sm);");
		assertEquals(View.GONE, p.pages.find("the menu").getVisibility());
		p.eval("sm.toggleMenu();");
		// 400 ms lets the slide finish before visibility is checked.
		p.pages.settle(400);
		assertEquals(View.VISIBLE, p.pages.find("the menu").getVisibility());
		// isMenuOpen is appended to the events already stored under 'ev', so the final string
		// shows the open state between the two events.
		p.eval("EmpBridge.setContextValue('ev', EmpBridge.getContextValue('ev') + sm.isMenuOpen()); sm.closeMenu();");
		p.pages.settle(400);
		assertEquals(View.GONE, p.pages.find("the menu").getVisibility());
		assertEquals("onOpenMenu();trueonCloseMenu();", p.take());
	}

	@Test
	public void expandListViewBuildsRowsFromItsTemplatesAndReportsClicks() {
		WidgetPage p = new WidgetPage("var el = on(new Emp.ExpandListView({width : '100%', height : '300',"
				+ " template : {group : new Emp.Label({tag : 'name', height : '30'}), child : new Emp.Label({tag : 'name', height : '30'})},"
				+ " items : [{name : 'G1', children : [{name : 'c1'}, {name : 'c2'}]}, {name : 'G2'}]}), 'onItemClick');"
				+ "on(el, 'onGroupClick'); Emp.page.add(el);");
		// Child rows do not exist until their group expands.
		assertNull(p.pages.find("c1"));
		p.eval("el.expandGroup('0');");
		clickItem(p, p.pages.find("c2"));
		clickItem(p, p.pages.find("G2"));
		// An item click reports the group index, the child index and the item as JSON. A group
		// click reports the group index and the item.
		assertEquals("onItemClick(0,1,{\"name\":\"c2\"});onGroupClick(1,{\"name\":\"G2\"});", p.take());
		// The count of 4 is G1, its two children, and G2, which has no children.
		assertEquals(4, ((ExpandableListView) p.view("el")).getCount());
	}
}

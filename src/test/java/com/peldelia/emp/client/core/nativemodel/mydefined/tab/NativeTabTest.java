/*
 * Robolectric test for the script's Tab widget, tied to a three-page ViewPager through tabPage.
 * Its view is expected to hold the pager, an indicator strip and a GridView bar, in that order. A
 * tab click, switchPage, turning the pager, and vp.setValue must each turn the pager and report
 * onChange(old,new), so the tab and the pager stay in step.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeTabTest {

	@Test
	public void switchingTabsTurnsThePageAndReportsTheOldAndNewIndex() {
		WidgetPage p = new WidgetPage("var vp = new Emp.ViewPager({width : '100%', height : '100'});"
				+ "for (var i = 0; i < 3; i++) { var pg = new Emp.Panel({width : '100%'}); pg.add(new Emp.Label({value : 'page ' + i})); vp.add(pg); }"
				+ "var tab = on(new Emp.Tab({width : '100%', height : '200', tabItems : [{title : 'A'}, {title : 'B'}, {title : 'C'}],"
				+ " tabPage : vp, scrollToolColor : '#FF0000'}), 'onChange'); Emp.page.add(tab);");
		ViewGroup tab = (ViewGroup) p.view("tab");
		ViewPager pager = (ViewPager) tab.getChildAt(0);
		// Child 0 is the pager, child 1 holds the indicator, and child 2 is the bar.
		GridView bar = (GridView) tab.getChildAt(2);
		// Drains setup events so that only the click's change is read next.
		p.take();
		bar.performItemClick(bar.getChildAt(2), 2, 2);
		p.pages.settle(50);
		assertEquals("onChange(0,2);", p.take());
		assertEquals(2, pager.getCurrentItem());
		p.eval("tab.switchPage(1);");
		assertEquals("onChange(2,1);", p.take());
		assertEquals(1, pager.getCurrentItem());
		// the indicator between the pages and the bar: one tab wide, in scrollToolColor
		View line = ((ViewGroup) tab.getChildAt(1)).getChildAt(0);
		assertEquals(Color.RED, ((ColorDrawable) line.getBackground()).getColor());
		// The tab spans the full screen width and there are three tabs, so the indicator is one
		// third of it; a 480 px screen gives 160.
		assertEquals(p.activity().getResources().getDisplayMetrics().widthPixels / 3, line.getWidth());
		// a swipe of the pages moves the tab
		pager.setCurrentItem(0);
		p.pages.settle(50);
		assertEquals("onChange(1,0);", p.take());
		// The model's selected tab follows the pager and is given as a string.
		assertEquals("0", p.<NativeTab> model("tab").getSelectTabId());
		// the pager given as tabPage is native in the script too
		p.eval("vp.setValue('2'); EmpBridge.setContextValue('ev', EmpBridge.getContextValue('ev') + vp.getValue());");
		assertEquals(2, pager.getCurrentItem());
		// setValue fires onChange before getValue's '2' is appended to 'ev', which gives this
		// order.
		assertEquals("onChange(0,2);2", p.take());
	}
}

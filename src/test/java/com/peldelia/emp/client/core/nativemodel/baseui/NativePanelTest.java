/*
 * Robolectric tests for the script's Panel widget. The first checks that hAlign and vAlign map
 * onto one combined Gravity and that changing one axis leaves the other as it was. The second
 * checks that overflow 'y' wraps the panel in a ScrollView whose content is an AbsoluteLayout,
 * holding both the stacked rows and a child with relative position. The third checks that overflow
 * 'hidden' leaves the children directly in the panel's own view.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;
import com.peldelia.emp.client.uitl.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativePanelTest {

	@Test
	public void alignmentKeepsBothAxesAndAfterRenderFiresOnce() {
		WidgetPage p = new WidgetPage("var box = on(new Emp.Panel({layout : 'VBox', width : '200', height : '100', hAlign : 'center',"
				+ " vAlign : 'middle'}), 'afterRender'); box.add(new Emp.Label({value : 'x'})); Emp.page.add(box);");
		LinearLayout layout = (LinearLayout) p.view("box");
		// center with middle makes Gravity.CENTER, which is CENTER_HORIZONTAL | CENTER_VERTICAL.
		assertEquals(Gravity.CENTER, layout.getGravity());
		p.eval("box.setHAlign('right'); box.setVAlign('bottom');");
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, layout.getGravity());
		p.eval("box.setHAlign('left');");
		// Setting only the horizontal side keeps the BOTTOM set earlier.
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, layout.getGravity());
		// afterRender must fire exactly once with two whole numbers; only their form is checked,
		// not their values.
		assertTrue(p.take().matches("afterRender\\(\\d+,\\d+\\);"));
	}

	@Test
	public void aScrollingPanelKeepsItsScrollerWhenAChildIsPlacedAbsolutely() {
		WidgetPage p = new WidgetPage("var box = new Emp.Panel({layout : 'VBox', overflow : 'y', width : '200', height : '100'});"
				+ "for (var i = 0; i < 10; i++) box.add(new Emp.Label({value : 'row ' + i, height : '30'}));"
				+ "box.add(new Emp.Label({value : 'pinned', position : 'relative', left : '50', top : '5'})); Emp.page.add(box);");
		// With overflow 'y', the view registered as box is the ScrollView itself.
		ScrollView scroller = (ScrollView) p.view("box");
		assertTrue(scroller.isAttachedToWindow());
		AbsoluteLayout content = (AbsoluteLayout) scroller.getChildAt(0);
		// The label with relative position sits directly in the AbsoluteLayout. A row label sits
		// one level deeper, inside the stacked layout, and both end up under the same scroller.
		assertSame(content, p.pages.find("pinned").getParent());
		assertSame(content, p.pages.find("row 9").getParent().getParent());
		// left 50 becomes an absolute x of 50 dp, in pixels.
		assertEquals(Tools.dip2px(p.activity(), 50), ((AbsoluteLayout.LayoutParams) p.pages.find("pinned").getLayoutParams()).x);
		// during 0 scrolls at once, so scrollY already equals 60 dp in pixels.
		p.eval("box.scrollToY({y : 60, during : 0});");
		assertEquals(Tools.dip2px(p.activity(), 60), scroller.getScrollY());
	}

	@Test
	public void aPanelWithAnotherOverflowIsAPlainPanel() {
		WidgetPage p = new WidgetPage("var box = new Emp.Panel({overflow : 'hidden', width : '200', height : '100'});"
				+ "box.add(new Emp.Label({value : 'inside'})); Emp.page.add(box);");
		assertSame(p.view("box"), p.pages.find("inside").getParent());
	}
}

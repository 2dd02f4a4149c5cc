/*
 * Draws an L-shaped pattern on a gesture password widget, then checks the reported node sequence
 * and that clear empties the value.
 */
package com.peldelia.emp.client.core.gesturepwd;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeGesturePasswordTest {

	@Test
	public void aDrawnPatternIsReportedWithTheNodesItPassed() {
		WidgetPage p = new WidgetPage("var gp = on(new Emp.GesturePassword({width : '240', height : '240'}), 'onComplete'); Emp.page.add(gp);");
		View v = p.view("gp");
		// Nodes sit at cell centres of a three-by-three grid: for a width of 240, c is 80 and the
		// centres fall at 40, 120 and 200.
		float c = v.getWidth() / 3f, a = c / 2, b = a + c, d = b + c;
		p.touch(v, a, a, a, b, a, d, b, d, d, d); // 1, 4, 7, 8, 9
		assertEquals("onComplete(14789);", p.take());
		p.eval("EmpBridge.setContextValue('ev', gp.getValue()); gp.clear(); EmpBridge.setContextValue('ev', EmpBridge.getContextValue('ev') + '|' + gp.getValue());");
		assertEquals("14789|", p.take());
	}
}

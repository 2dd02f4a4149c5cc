/*
 * Robolectric test for the script's Dialog of type CustomDialog. show() must place the
 * script-built panel in a showing dialog at the size it was given, and close() must dismiss it.
 * Each step reports customDialogShowed or customDialogClosed, and a second close must leave the
 * script running.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;
import com.peldelia.emp.client.uitl.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest {

	@Test
	public void aCustomDialogShowsTheScriptsViewAndReportsShowAndClose() {
		WidgetPage p = new WidgetPage("var v = new Emp.Panel({width : '220', height : '120'}); v.add(new Emp.Label({value : 'in dialog'}));"
				+ "var dlg = on(on(new Emp.Dialog({dialogType : 'CustomDialog', view : v}), 'customDialogShowed'), 'customDialogClosed');");
		p.eval("dlg.show();");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The panel's root view is the dialog window's decor view, so the panel lives in the
		// dialog and not in the activity.
		assertSame(dialog.getWindow().getDecorView(), p.view("v").getRootView());
		// the view keeps the size the script gave
		assertEquals(Tools.dip2px(p.activity(), "220"), p.view("v").getWidth());
		assertEquals(Tools.dip2px(p.activity(), "120"), p.view("v").getHeight());
		assertEquals("customDialogShowed();", p.take());
		p.eval("dlg.close();");
		assertFalse(dialog.isShowing());
		assertEquals("customDialogClosed();", p.take());
		// closing again, with none left open, does nothing and the script goes on
		p.eval("dlg.close(); EmpBridge.setContextValue('ev', 'went on');");
		// 'ev' is set only if the script got past the second close.
		assertEquals("went on", p.take());
	}
}

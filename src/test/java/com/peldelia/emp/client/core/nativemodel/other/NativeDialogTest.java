package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest {

	@Test
	public void aCustomDialogShowsTheScriptsViewAndReportsShowAndClose() {
		WidgetPage p = new WidgetPage("var v = new Emp.Panel({width : '200'}); v.add(new Emp.Label({value : 'in dialog'}));"
				+ "var dlg = on(on(new Emp.Dialog({dialogType : 'CustomDialog', view : v}), 'customDialogShowed'), 'customDialogClosed');");
		p.eval("dlg.show();");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertSame(dialog.getWindow().getDecorView(), p.view("v").getRootView());
		assertEquals("customDialogShowed();", p.take());
		p.eval("dlg.close();");
		assertFalse(dialog.isShowing());
		assertEquals("customDialogClosed();", p.take());
	}
}

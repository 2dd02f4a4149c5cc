/*
 * Builds pages of basic widgets through WidgetPage and checks what they show, what getValue
 * returns and which onChange events user actions record, each giving old and new value. Further
 * cases cover a button being disabled, an embedded image, a map label, and a video player's width
 * changing with orientation.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseUiWidgetsTest {

	@Test
	public void valueWidgetsShowTheirValueAndReportUserChanges() {
		// Each value widget records onChange through on(); values() writes all eight values joined
		// by ';' into the recorded events.
		WidgetPage p = new WidgetPage("var sp = on(new Emp.Spinner({items : ['a', {text : 'Bee', value : 'b'}], value : 'b'}), 'onChange');"
				+ "var rg = on(new Emp.RadioGroup({items : ['x', 'y'], value : 'y'}), 'onChange');"
				+ "var cb = on(new Emp.CheckBox({text : 'check'}), 'onChange');"
				+ "var sw = on(new Emp.SwitchButton({text : 'switch', value : 'true'}), 'onChange');"
				+ "var pr = new Emp.Progress({barType : 'horizontal', max : '50', value : '40'});"
				+ "var sb = on(new Emp.SeekBar({max : '10', value : '3', width : '100'}), 'onChange');"
				+ "var dv = on(new Emp.DateView({value : '2024-05-06'}), 'onChange');"
				+ "var dt = on(new Emp.Date({value : '2024-02-03'}), 'onChange');"
				+ "[sp, rg, cb, sw, pr, sb, dv, dt].forEach(function(w) { Emp.page.add(w); });"
				+ "function values() { EmpBridge.setContextValue('ev', [sp, rg, cb, sw, pr, sb, dv, dt].map(function(w) { return w.getValue(); }).join(';')); }");
		// The spinner shows the text 'Bee' of its value 'b', and the date widget shows its value.
		assertNotNull(p.pages.find("Bee"));
		assertNotNull(p.pages.find("2024-02-03"));
		assertFalse(((ProgressBar) p.view("pr")).isIndeterminate());
		p.eval("values();");
		assertEquals("b;y;false;true;40;3;2024-05-06;2024-02-03", p.take());

		((Spinner) p.view("sp")).setSelection(0);
		((RadioGroup) p.view("rg")).getChildAt(0).performClick();
		p.view("cb").performClick();
		p.view("sw").performClick();
		SeekBar seek = (SeekBar) p.view("sb");
		// A touch at the right edge of the bar moves the seek bar to its max, 10.
		p.touch(seek, seek.getWidth() - 1, 1, seek.getWidth() - 1, 1);
		((DatePicker) p.view("dv")).updateDate(2024, 5, 7);
		p.view("dt").performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 becomes January, giving 2025-01-02.
		dialog.getDatePicker().updateDate(2025, 0, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		p.pages.settle(50);
		// Events arrive in the order the widgets were changed.
		assertEquals("onChange(b,a);onChange(y,x);onChange(false,true);onChange(true,false);onChange(3,10);"
				+ "onChange(2024-05-06,2024-06-07);onChange(2024-02-03,2025-01-02);", p.take());
		assertNotNull(p.pages.find("2025-01-02"));

		// a value set by the script moves the radio group once, with no onChange in between
		p.eval("rg.setValue('y');");
		assertEquals("", p.take());
		p.eval("values();");
		// After the clicks the radio group was at x; the script set it back to y, while the other
		// widgets keep the user's values.
		assertEquals("a;y;true;false;40;10;2024-06-07;2025-01-02", p.take());
	}

	@Test
	public void buttonImageAndMapShowAndTheButtonCanBeDisabled() {
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		WidgetPage p = new WidgetPage("var btn = on(new Emp.Button({value : 'Press'}), 'onClick'); Emp.page.add(btn);"
				+ "var img = new Emp.Image({src : 'base64://" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
				+ "', width : '40', height : '40'}); Emp.page.add(img);"
				+ "Emp.page.add(new Emp.Map({latitude : '31.2', longitude : '121.5', height : '80'}));");
		p.pages.find("Press").performClick();
		assertEquals("onClick();", p.take());
		// The disabled flag is passed as the string 'true' or 'false'.
		p.eval("btn.setDisabled('true');");
		assertFalse(p.pages.find("Press").isClickable());
		p.eval("btn.setDisabled('false');");
		assertTrue(p.pages.find("Press").isClickable());

		Bitmap shown = ((BitmapDrawable) ((ImageView) p.view("img")).getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(1, 1));
		// The map shows its coordinates as "latitude, longitude".
		assertNotNull(p.pages.find("31.2, 121.5"));
	}

	@Test
	public void videoFillsThePageInLandscapeAndGetsItsSizeBackInPortrait() {
		WidgetPage p = new WidgetPage("var vd = new Emp.Video({width : '200', height : '100', src : '/media/a.mp4'}); Emp.page.add(vd);"
				+ "");
		p.eval("vd.play(); vd.pause(); vd.stop();");
		// The video registers its view as the activity's videoPlayer function.
		View player = (View) p.activity().getFunctions().get("videoPlayer");
		assertEquals(p.view("vd"), player);
		// The portrait width is kept to compare after the switch back.
		int width = player.getLayoutParams().width;
		Configuration c = new Configuration(p.activity().getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		p.activity().onConfigurationChanged(c);
		// In landscape the player fills the page's width.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
		c.orientation = Configuration.ORIENTATION_PORTRAIT;
		p.activity().onConfigurationChanged(c);
		assertEquals(width, player.getLayoutParams().width);
	}
}

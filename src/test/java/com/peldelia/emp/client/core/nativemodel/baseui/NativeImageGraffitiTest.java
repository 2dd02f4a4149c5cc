/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, for the script's
 * ImageGraffiti widget. The first test checks that the drawing board takes the widget's width and
 * that a stroke drawn on it shows up in the PNG that save() writes. The second checks that a board
 * that never got a size stops moving its timer task once the page is closed. Each test builds a
 * WidgetPage from script text, lets page time pass with settle, and then reads views, models or
 * the value take() hands back.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeImageGraffitiTest {

	@Test
	public void theBoardFitsTheWidgetAndAStrokeIsSaved() throws Exception {
		WidgetPage p = new WidgetPage("var g = new Emp.ImageGraffiti({width : '200', height : '150', lineWidth : '5', lineColor : '#0000FF'});"
				+ "Emp.page.add(g);");
		// The board is sized only after the widget has its size, so 1100 ms of page time must pass
		// before the width checks.
		p.pages.settle(1100);
		ViewGroup layout = (ViewGroup) p.view("g");
		// This is 200 dp in pixels for the current density, and the widget, the board and the
		// saved image must all have this width.
		int width = Tools.dip2px(p.activity(), 200);
		assertEquals(width, layout.getWidth());
		// the board is scaled to the widget once it has its size
		assertEquals(width, layout.getChildAt(0).getWidth());
		// The finger moves through (20,30), (60,30) and (100,30), a level stroke at y 30. Pixel
		// (60,30) of the saved image should lie on the stroke and (60,60) should lie off it.
		p.touch(layout.getChildAt(0), 20, 30, 60, 30, 100, 30);
		// What save() returns is stored under 'ev', and take() hands it back here, where it is
		// used as the path of the PNG file.
		p.eval("EmpBridge.setContextValue('ev', g.save());");
		byte[] png = Files.readAllBytes(new File(p.take()).toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(width, saved.getWidth());
		assertEquals(Color.BLUE, saved.getPixel(60, 30));
		// Away from the stroke the saved image keeps the board's #F5F5F5 background.
		assertEquals(Color.parseColor("#F5F5F5"), saved.getPixel(60, 60));
	}

	@Test
	public void aBoardThatNeverGotItsSizeStopsWaitingWhenThePageCloses() {
		// With display 'none' the widget is never laid out, so its board never gets a size.
		WidgetPage p = new WidgetPage("var g = new Emp.ImageGraffiti({display : 'none'}); Emp.page.add(g);");
		NativeImageGraffiti g = p.model("g");
		p.eval("Emp.page.goBack();");
		p.pages.settle(1100);
		// This is the time the task was scheduled for after the page closed. A second settle of
		// the same length must leave it unchanged, which shows the task no longer repeats.
		long last = g.task.scheduledExecutionTime();
		p.pages.settle(1100);
		assertEquals(last, g.task.scheduledExecutionTime());
	}
}

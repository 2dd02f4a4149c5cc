/*
 * Draws a horizontal stroke on a signature widget, saves it and checks a pixel of the saved
 * picture, then clears and saves again.
 */
package com.peldelia.emp.client.core.handwritten;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeSignatureTest {

	/**
	 * The page script stores the path returned by save() in the recorded events, so take() yields
	 * a PNG file to decode.
	 */
	static Bitmap saved(WidgetPage p) throws Exception {
		byte[] png = Files.readAllBytes(Paths.get(p.take()));
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void theSignatureIsSavedAsAPictureAndClearEmptiesIt() throws Exception {
		WidgetPage p = new WidgetPage("var sg = new Emp.Signature({width : '200', height : '100', backgroundColor : '#FFFFFF', lineColor : '#0000FF'});"
				+ "Emp.page.add(sg); function save() { EmpBridge.setContextValue('ev', sg.save()); }");
		View v = p.view("sg");
		int y = v.getHeight() / 2;
		// The stroke runs along the middle row from 10 pixels in at the left to 10 in at the
		// right, so the centre sampled below lies on it.
		p.touch(v, 10, y, v.getWidth() / 2, y, v.getWidth() - 10, y);
		p.eval("save();");
		assertEquals(Color.BLUE, saved(p).getPixel(v.getWidth() / 2, y));
		p.eval("sg.clear(); save();");
		assertEquals(Color.WHITE, saved(p).getPixel(v.getWidth() / 2, y));
	}
}

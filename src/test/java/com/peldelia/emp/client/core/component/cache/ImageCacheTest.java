/*
 * Checks images reaching a page from the sd card and from a local TestServer. png makes small
 * images whose bytes differ only by their first pixel's color, so each shown bitmap can be traced
 * back to its source. A file that is not an image must decode to null. The http image arrives
 * later, so the test idles and settles until its drawable is set.
 */
package com.peldelia.emp.client.core.component.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.component.bridge.ProbePage;
import com.peldelia.emp.client.core.component.bridge.TestServer;
import com.peldelia.emp.client.manager.ResourceManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Images of a page come through IImageCacheImpl from the sd card and from an http server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	private static byte[] png(int rgb) throws Exception {
		// Only pixel (0, 0) is set, and this is enough to give each color different PNG bytes; 40
		// by 20 matches the widgets' size.
		BufferedImage b = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		b.setRGB(0, 0, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(b, "png", out);
		return out.toByteArray();
	}

	/** The bytes the shown bitmap was decoded from (through any scaling). */
	private static byte[] shown(View image) {
		ShadowBitmap b = shadowOf(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap());
		// A scaled bitmap records the bitmap it came from; the loop follows that chain back to the
		// one decoded from bytes.
		while (b.getCreatedFromBytes() == null && b.getCreatedFromBitmap() != null) {
			b = shadowOf(b.getCreatedFromBitmap());
		}
		return b.getCreatedFromBytes();
	}

	@Test
	public void sdCardAndHttpImagesAreShown() throws Exception {
		TestServer server = new TestServer().reply("/img.png", 200, png(0x0000ff), "Content-Type", "image/png");
		// ProbePage grants the storage permissions and starts the app; the empty script leaves
		// only its label.
		ProbePage p = new ProbePage("");
		File red = new File(ResourceManager.getSdcarDir(), "pic.png");
		red.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(red);
		out.write(png(0xff0000));
		out.close();
		// a file that is no image decodes to null, as on a device
		FileUtils.writeStringToFile(new File(red.getParentFile(), "bad.png"), "not an image", "UTF-8");
		// With invalid data refused, Robolectric's decoder returns null for the text file instead
		// of a blank bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Pages.writePage("images", "Emp.page.add(new Emp.Image({id : 'bad', src : 'sd://bad.png', width : '40', height : '20'}));"
				+ "Emp.page.add(new Emp.Image({id : 'sd', src : 'sd://pic.png', width : '40', height : '20'}));"
				+ "Emp.page.add(new Emp.Image({id : 'http', src : '" + server.url("/img.png") + "', width : '40', height : '20'}));"
				+ "Emp.page.render();");
		p.pages.eval("Emp.page.goTo('/images.html');");
		View page = p.pages.top().getWindow().getDecorView();
		// Each image view is tagged with its src, which is how the views are found here.
		assertArrayEquals(png(0xff0000), shown(page.findViewWithTag("sd://pic.png")));
		assertNull(((BitmapDrawable) ((ImageView) page.findViewWithTag("sd://bad.png")).getDrawable()).getBitmap());
		View net = page.findViewWithTag(server.url("/img.png"));
		// Volley hands the answers over in batches, 100 ms after they come
		for (int i = 0; i < 40 && ((ImageView) net).getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			p.pages.settle(50);
		}
		assertArrayEquals(png(0x0000ff), shown(net));
		server.server.stop(0);
	}
}

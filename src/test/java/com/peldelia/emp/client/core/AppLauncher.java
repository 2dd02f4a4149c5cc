package com.peldelia.emp.client.core;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as README names it: launches StartUpActivity with the real App twice (first start
 * copies the template, second start finds it), waits until the entry page is on screen, writes
 * target/screen.png and prints the widget tree. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Both runs share one process, so the second start sees the files the first one left.
		for (int run = 1; run <= 2; run++) {
			ActivityController<StartUpActivity> controller = Robolectric.buildActivity(StartUpActivity.class).setup();
			StartUpActivity activity = controller.get();
			ViewGroup main = waitForPage(activity);
			System.out.println("== start " + run + ": widget tree");
			print(main, "");
			if (run == 2) {
				View root = activity.getWindow().getDecorView();
				// The decor view has the qualifier's size: 360x640 dp at xhdpi is 720x1280 px.
				// NATIVE graphics mode makes draw produce real pixels.
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				FileOutputStream out = new FileOutputStream(new File("target/screen.png"));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("screenshot: target/screen.png");
			}
			// Each run's activity is torn down before the next one is built.
			controller.pause().stop().destroy();
		}
	}

	/** Runs the main looper until the entry page has replaced the logo in ll_main. */
	static ViewGroup waitForPage(BaseActivity activity) throws InterruptedException {
		// 400 rounds with 25 ms sleeps give the page about 10 s of wall time. Background loading
		// goes on during the sleeps.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			View main = activity.findViewById(activity.getResources().getIdentifier("ll_main", "id", activity.getPackageName()));
			if (main instanceof ViewGroup && ((ViewGroup) main).getChildCount() > 0
					&& ((ViewGroup) main).getChildAt(0) instanceof ViewGroup) {
				return (ViewGroup) main;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("the entry page did not appear");
	}

	/**
	 * Prints one line per view: class, quoted text for text views, and size. Children are indented
	 * two more spaces.
	 */
	static void print(View v, String indent) {
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + text + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}

package com.peldelia.emp.client.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: runs the app under Robolectric as the system would. It starts StartUpActivity,
 * delivers each activity a page starts (a new ActivityN, or onNewIntent for FLAG_ACTIVITY_CLEAR_TOP
 * to a live one, finishing those above it), destroys finished ones, and lets page scripts run.
 */
public class Pages {

	/**
	 * Mirrors the task stack: the last entry is the top activity.
	 */
	private final List<ActivityController<? extends Activity>> live = new ArrayList<ActivityController<? extends Activity>>();

	/** Launches the app and waits until the entry page is on screen. */
	public StartUpActivity start() {
		ActivityController<StartUpActivity> c = Robolectric.buildActivity(StartUpActivity.class).setup();
		live.add(c);
		// Up to 400 rounds of at least 25 ms each, over 10 s of wall time for the entry page to
		// load.
		for (int i = 0; i < 400 && !(hasPage(c.get())); i++) {
			settle(25);
		}
		if (!hasPage(c.get())) {
			throw new AssertionError("the entry page did not appear");
		}
		return c.get();
	}

	private static boolean hasPage(BaseActivity a) {
		View main = a.findViewById(a.getResources().getIdentifier("ll_main", "id", a.getPackageName()));
		return main instanceof ViewGroup && ((ViewGroup) main).getChildCount() > 0
				&& ((ViewGroup) main).getChildAt(0) instanceof ViewGroup;
	}

	/** Writes a page of the installed entry app: /name.html is src/_emp__name.js. */
	public static void writePage(String name, String script) {
		try {
			File f = new File(ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc("portal", "/" + name + ".html")));
			// The app's src directory may not exist yet.
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(script.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The activity on top. */
	public Activity top() {
		return live.get(live.size() - 1).get();
	}

	/** Runs a script on the top page's engine, then lets the app settle. */
	public void eval(String script) {
		((BaseActivity) top()).getJavascriptEngine().evaluate(script);
		// 200 ms lets activities started by the script be delivered and asynchronous work finish.
		settle(200);
	}

	/** Runs the main looper for about ms milliseconds (background threads go on meanwhile). */
	public void settle(int ms) {
		// Wall-clock time, not looper time. The loop runs at least once, even for 0 ms.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			deliver();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		// Runs whatever was posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void deliver() {
		Intent intent;
		// Drains every started intent. Intents without a component, such as ACTION_VIEW, start
		// nothing here.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null) {
				continue;
			}
			Class<? extends Activity> cls;
			try {
				cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			int at = -1;
			// Searches from the top only for FLAG_ACTIVITY_CLEAR_TOP, taking the nearest live
			// activity of that class.
			for (int i = live.size() - 1; i >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
				if (live.get(i).get().getClass() == cls) {
					at = i;
					break;
				}
			}
			if (at >= 0) {
				// The activities above it are destroyed top first. The found one then gets the
				// intent and resumes.
				while (live.size() > at + 1) {
					live.remove(live.size() - 1).pause().stop().destroy();
				}
				live.get(at).newIntent(intent).resume();
			} else {
				live.add(Robolectric.buildActivity(cls, intent).setup());
			}
			// The new activity's posted work runs before the next intent is handled.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Walking backwards keeps indices valid while removing. Already destroyed activities are
		// not destroyed again.
		for (int i = live.size() - 1; i >= 0; i--) {
			if (live.get(i).get().isFinishing() && !live.get(i).get().isDestroyed()) {
				live.remove(i).pause().stop().destroy();
			}
		}
	}

	/** The texts of the top page's text views, in tree order. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(top().getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Only visible text views count; find ignores visibility.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The top page's view whose text is text, or null. */
	public TextView find(String text) {
		return find(top().getWindow().getDecorView(), text);
	}

	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}

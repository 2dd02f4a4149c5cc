/*
 * Drives BaseGroupActivity with real page scripts. Two pages are written, the group is launched
 * with url and jsonData extras, and visible text is checked after a switch, a back key and a
 * script goBack. path turns a page URL into the id the group's activity manager knows the child
 * by. childOf fetches that child and gives its shadow the group as parent. texts walks the
 * window's views and lists only the TextViews that are shown.
 */
package com.peldelia.emp.client.core.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.manager.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The tab container: pages run inside it as child activities, one view each in its flipper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaseGroupActivityTest.NoSdkSandbox.class)
public class BaseGroupActivityTest {

	/** Robolectric's package manager cannot answer the SDK-sandbox check that LocalActivityManager's launch makes. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false for every intent lets the child launches go ahead as ordinary
			// activities.
			return false;
		}
	}

	@Test
	public void pagesStackUpInTheTabAndGoBack() {
		Pages pages = new Pages();
		pages.start();
		// onLoad receives jsonData as the raw string and appends it, while onBack parses its
		// argument and reads the from field.
		Pages.writePage("tab1", "var label = new Emp.Label({value : 'tab one'}); Emp.page.add(label);"
				+ "Emp.page.addEvent('onLoad', function(p) { label.setValue('tab one ' + p); });"
				+ "Emp.page.addEvent('onBack', function(p) { label.setValue('back from ' + JSON.parse(p).from); });"
				+ "Emp.page.render();");
		Pages.writePage("tab2", "Emp.page.add(new Emp.Label({value : 'tab two'})); Emp.page.render();");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseGroupActivity.class);
		intent.putExtra("url", "/tab1.html");
		intent.putExtra("jsonData", "{\"k\":\"v\"}");
		// setup() runs the create, start and resume steps, so the group loads /tab1.html with the
		// jsonData extra.
		BaseGroupActivity group = Robolectric.buildActivity(BaseGroupActivity.class, intent).setup().get();
		// The returned child is not used here; the call is made only to set its shadow parent
		// before the page settles.
		childOf(group, "/tab1.html");
		pages.settle(200);
		// A single entry proves tab1 is the only shown page and that its onLoad got the extra's
		// text unchanged.
		assertEquals("[tab one {\"k\":\"v\"}]", texts(group));

		open(group, "/tab2.html");
		pages.settle(200);
		assertEquals("[tab two]", texts(group));
		// The back key removes tab2, leaving one entry on the stack and tab1 visible again.
		group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("[tab one {\"k\":\"v\"}]", texts(group));
		assertEquals(1, group.stack.size());

		BaseActivity tab2 = open(group, "/tab2.html");
		// goBack passes {from : 'two'} to tab1's onBack, which shows "back from two". The stack
		// size and flipper child count of 1 show that tab2 was removed from both.
		tab2.getJavascriptEngine().evaluate("Emp.page.goBack({from : 'two'}, {url : '/tab1.html'});");
		pages.settle(200);
		assertEquals("[back from two]", texts(group));
		assertEquals(1, group.stack.size());
		assertEquals(1, group.vf.getChildCount());
	}

	private static BaseActivity open(BaseGroupActivity group, String page) {
		// Child pages are switched in with an empty JSON object and push-left animations.
		group.switchActivity(path(page), "{}", R.anim.push_left_in, R.anim.push_left_out);
		return childOf(group, page);
	}

	/** Robolectric's activity shadow keeps its own parent: give it the group, as the activity manager would. */
	private static BaseActivity childOf(BaseGroupActivity group, String page) {
		Activity child = group.getMactivityGroup().getActivity(path(page));
		shadowOf(child).setParent(group);
		return (BaseActivity) child;
	}

	private static String path(String page) {
		return ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc("portal", page));
	}

	private static String texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View v, List<String> out) {
		// isShown drops text in flipper children that are not displayed, so only the current
		// page's labels count.
		if (v instanceof TextView && v.isShown()) {
			out.add(((TextView) v).getText().toString());
		}
		// Depth-first recursion keeps the listed texts in view-tree order.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}

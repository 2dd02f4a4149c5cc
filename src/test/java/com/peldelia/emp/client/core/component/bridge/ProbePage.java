package com.peldelia.emp.client.core.component.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the bridge tests: starts the app and opens a page "probe" whose script first
 * adds a label and show(x), which appends String(x) to the label ("out:" a|b|...), then runs the
 * given script. out() reads the label back as a page author sees it.
 */
public class ProbePage {

	public final Pages pages = new Pages();

	public ProbePage(String script) {
		// the user has granted what the jobs ask for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR);
		pages.start();
		// The helpers come before the given script so it can use show, on and br. render is last
		// so whatever the script adds is drawn.
		Pages.writePage("probe", "var out = new Emp.Label({value : 'out:'}); Emp.page.add(out);" + "var shown = [];"
				+ "function show(x) { shown.push(String(x)); out.setValue('out:' + shown.join('|')); }"
				+ "function on(key, fn) { Emp.events[key] = {Function : fn}; }"
				+ "function br(name, m, v) { return Emp.fireBridgeMethod(name, m, v); }" + script
				+ ";Emp.page.render();");
		pages.eval("Emp.page.goTo('/probe.html');");
		// Read after goTo, so this is the probe page. Later pages pushed on top do not change it.
		page = (BaseActivity) pages.top();
	}

	private final BaseActivity page;

	public BaseActivity activity() {
		return page;
	}

	/** Runs script on the probe page, lets the app settle, returns the label's shown values. */
	public String eval(String script) {
		// Runs on the probe page's engine even when another page is on top.
		page.getJavascriptEngine().evaluate(script);
		return out(200);
	}

	/** Lets the app settle for ms, then returns the shown values. */
	public String out(int ms) {
		pages.settle(ms);
		return out();
	}

	public String out() {
		// Drops the "out:" prefix. Before any show() the result is empty. With no such label,
		// label() gives null and this throws.
		return label(page.getWindow().getDecorView()).getText().toString().substring(4);
	}

	/**
	 * Depth-first search that returns the first TextView whose text starts with "out:". It gives
	 * null when there is none.
	 */
	private static TextView label(View v) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("out:")) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = label(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}

package com.peldelia.emp.client.core.nativemodel;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.manager.ContextManager;

/**
 * The widget tests' page: a page script builds it (through Pages, as the app does). In the script
 * on(w, name[, as]) adds the event and records each call as "name(args);" (objects as JSON; as
 * replaces the name), which take() reads and clears.
 */
public class WidgetPage {

	static final String ON = "function on(w, ev, as) { w.addEvent(ev, function() { var a = Array.prototype.map.call(arguments,"
			+ " function(x) { return typeof x == 'object' ? JSON.stringify(x) : x; }); EmpBridge.setContextValue('ev',"
			+ " EmpBridge.getContextValue('ev') + (as || ev) + '(' + a.join(',') + ');'); }); return w; }";

	public final Pages pages = new Pages();

	public WidgetPage(String script) {
		pages.start();
		// Sets 'ev' to "" before the page runs, so the first event on() records is appended to an
		// empty string.
		take();
		// ON comes first so the script can call on(); render comes last, after the script has
		// added its widgets.
		Pages.writePage("w", ON + script + "Emp.page.render();");
		pages.eval("Emp.page.goTo('/w.html');");
	}

	public BaseActivity activity() {
		return (BaseActivity) pages.top();
	}

	public void eval(String script) {
		pages.eval(script);
	}

	/** The events recorded since the last take. */
	public String take() {
		ContextManager.AppContext c = ContextManager.getAppContext("portal");
		String v = c.get("ev");
		c.set("ev", "");
		return v == null ? "" : v;
	}

	/** The native model of the script's variable var. */
	@SuppressWarnings("unchecked")
	public <T extends WidgetModel> T model(String var) {
		// The id travels through the shared context value 'id' and is read back in Java to find
		// the native model.
		activity().getJavascriptEngine().evaluate("EmpBridge.setContextValue('id', " + var + ".id);");
		return (T) activity().getObjectByKey(ContextManager.getAppContext("portal").get("id"));
	}

	public View view(String var) {
		return this.<BaseWidgetModel> model(var).getNativeWidget();
	}

	/** A finger on v through the points (x0, y0, x1, y1, ...): down at the first, up at the last. */
	public void touch(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		// xy needs an even length. Three points give DOWN at t, MOVE at t+20 and UP at t+40; a
		// single point gives only DOWN, because i == 0 is checked first.
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		// Lets the callbacks posted by the gesture run before the caller checks the result.
		pages.settle(50);
	}
}

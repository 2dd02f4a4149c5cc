/*
 * Keeps one global-layout listener per Activity in a static map. On each layout pass it decides
 * from the visible window frame whether the soft keyboard is open, checks whether the focused view
 * is a registered EditText, and sends close to the tracked input and open to the current one only
 * when the pair or the state changes. getObserver creates and attaches the listener; removeOberver
 * detaches it and drops the map entry, which otherwise keeps the Activity.
 */
package com.peldelia.emp.client.uitl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个页面一个：在页面布局变化时判断软键盘是否打开（可见区域比窗口矮四分之一以上），
 * 并通知获得焦点的输入框（打开）与先前的输入框（关闭）
 */
public class SoftInputMethodObserver implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftInputStateWatcher {
		void softInputStateChanged(boolean isOpened);
	}

	/**
	 * Static and keyed by Activity, so an entry lives until removeOberver; access goes through the
	 * synchronized static methods.
	 */
	private static final Map<Context, SoftInputMethodObserver> observers = new HashMap<Context, SoftInputMethodObserver>();

	private final Activity activity;
	private final Map<EditText, SoftInputStateWatcher> watchers = new HashMap<EditText, SoftInputStateWatcher>();
	private EditText previousInput;
	private boolean opened;

	private SoftInputMethodObserver(Activity activity) {
		this.activity = activity;
		activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/** 页面（Activity）对应的观察者，第一次取时创建 */
	public static synchronized SoftInputMethodObserver getObserver(Context context) {
		SoftInputMethodObserver observer = observers.get(context);
		if (observer == null) {
			// The cast throws ClassCastException for a Context that is not an Activity, such as
			// the application.
			observer = new SoftInputMethodObserver((Activity) context);
			observers.put(context, observer);
		}
		return observer;
	}

	public static synchronized void removeOberver(Activity activity) {
		SoftInputMethodObserver observer = observers.remove(activity);
		if (observer != null) {
			activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(observer);
		}
	}

	public void addStateWatcher(EditText editText, SoftInputStateWatcher watcher) {
		watchers.put(editText, watcher);
	}

	public EditText getPreviousInput() {
		return previousInput;
	}

	@Override
	public void onGlobalLayout() {
		View root = activity.getWindow().getDecorView();
		Rect r = new Rect();
		root.getWindowVisibleDisplayFrame(r);
		int height = root.getRootView().getHeight();
		// Example: root height 1920 and visible bottom 1100 give 820 > 480, so open; a 100px gap,
		// as from a navigation bar, gives 100 and counts as closed.
		boolean nowOpened = height - r.bottom > height / 4;
		View focus = activity.getCurrentFocus();
		// Focus on an unregistered view, or no focus at all, counts as no tracked input.
		EditText current = watchers.containsKey(focus) ? (EditText) focus : null;
		// Close goes to the old input only if the keyboard was open, and only when focus left it
		// or the keyboard shut.
		if (previousInput != null && opened && (current != previousInput || !nowOpened)) {
			watchers.get(previousInput).softInputStateChanged(false);
		}
		if (current != null && nowOpened && (current != previousInput || !opened)) {
			watchers.get(current).softInputStateChanged(true);
		}
		// Both fields are saved on every pass, so the next pass compares against this one.
		previousInput = current;
		opened = nowOpened;
	}
}

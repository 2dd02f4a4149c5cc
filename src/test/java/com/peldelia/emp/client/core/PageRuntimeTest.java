/*
 * Tests the page runtime that page scripts use, through Pages and a small record channel: the REC
 * script defines rec, which appends to the "portal" app's context value "ev", and take reads and
 * clears it. Each assertion therefore sees only what happened since the previous take. Tests call
 * take once after start so rec appends to an empty value, open pages by writing a script and
 * calling goTo, and feed system broadcasts, sensor readings, layout passes, lifecycle calls and
 * activity results straight to the activities. Then they compare the recorded sequence.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.hardware.Sensor;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.peldelia.emp.client.core.activitys.Activity1;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativeAbility.ShakeListener;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ContextManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The page runtime as page scripts use it: navigation, page events, timers, push messages, destroy. */
@RunWith(RobolectricTestRunner.class)
public class PageRuntimeTest {

	/** rec(s) appends s to the context value "ev", which take() reads and clears. */
	public static final String REC = "function rec(s){EmpBridge.setContextValue('ev',EmpBridge.getContextValue('ev')+s+';');}";

	/**
	 * JUnit makes one instance per test method, so each test starts with an empty page list.
	 */
	private final Pages pages = new Pages();

	/**
	 * Returns "" when nothing was recorded; setting "" also gives the next rec a clean value to
	 * append to.
	 */
	public static String take() {
		ContextManager.AppContext c = ContextManager.getAppContext("portal");
		String v = c.get("ev");
		c.set("ev", "");
		return v == null ? "" : v;
	}

	/**
	 * REC goes in front so the page's own handlers can record, and render goes last after
	 * everything is added; the returned activity is the new page because eval has already settled
	 * and delivered it.
	 */
	private BaseActivity open(String name, String script) {
		Pages.writePage(name, REC + script + "Emp.page.render();");
		pages.eval("Emp.page.goTo('/" + name + ".html');");
		return (BaseActivity) pages.top();
	}

	/**
	 * settle lets the back key's goBack finish the page and Pages destroy it.
	 */
	private void back() {
		pages.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pages.settle(100);
	}

	/**
	 * Broadcasts through the application reach every receiver that open pages registered.
	 */
	private static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	@Test
	public void goBackByUrlPassesPagesThatDestroyedThemselvesAndWereRefreshed() {
		StartUpActivity entry = pages.start();
		take();
		pages.eval(REC + "Emp.page.addEvent('onBack', function(p) { rec('back ' + p.from); });");
		BaseActivity a = open("a", "Emp.page.addEvent('onLoad', function() { rec('a'); });");
		// b.html does not exist yet, so this opens the not-found page, and page a destroys itself.
		pages.eval("Emp.page.goTo('/b.html', null, {isDestroySelf : true});");
		assertTrue(a.isDestroyed());
		Pages.writePage("b", REC + "Emp.page.addEvent('onLoad', function(p) { rec('b ' + p.n); }); Emp.page.render();");
		// Opened from the not-found page with isDestroySelf, so that page closes too and b records
		// "b 1".
		pages.eval("Emp.page.goTo('/b.html', {n : 1}, {isDestroySelf : true});");
		Activity b = pages.top();
		// Only the entry page and b are left, because a and the not-found page destroyed
		// themselves.
		assertEquals(2, entry.getApp().getStack().size());

		// hot deployment refreshes the top page: it loads again in a new slot with its params
		AppManager.getHandel().sendEmptyMessage(1);
		pages.settle(200);
		assertTrue(b.isDestroyed());
		assertEquals(2, entry.getApp().getStack().size());

		// The url names the entry page, so goBack skips straight to it, whatever lies between.
		pages.eval("Emp.page.goBack({from : 'b'}, {url : '/index.html'});");
		assertSame(entry, pages.top());
		assertEquals(1, entry.getApp().getStack().size());
		// Trace: a loads, b loads, b loads again after the refresh with the same params, then the
		// entry page hears onBack with {from:'b'}.
		assertEquals("a;b 1;b 1;back b;", take());
	}

	@Test
	public void theBackKeyAsksThePageAndTheEntryPageExitsOnTheSecondPress() {
		StartUpActivity entry = pages.start();
		take();
		pages.eval(REC + "Emp.page.addEvent('onBack', function() { rec('back'); });");
		// onPressBackKey returning true keeps the page; stay lets the test switch that off later.
		open("a", "var stay = true; Emp.page.addEvent('onPressBackKey', function() { rec('key'); return stay; });");
		back();
		assertTrue(pages.top() instanceof Activity1);
		pages.eval("stay = false;");
		back();
		assertSame(entry, pages.top());
		open("b", "");
		back();
		assertSame(entry, pages.top());
		// Two key presses on page a (the first kept it), then onBack on the entry page after a
		// closed and again after b, which has no key handler, closed.
		assertEquals("key;key;back;back;", take());

		// On the entry page the first press only shows a toast; the second, below, closes the app.
		back();
		assertFalse(entry.isFinishing());
		assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
		back();
		assertTrue(entry.isDestroyed());
		// Runs the main looper's tasks due in the next three seconds, so none stay queued past the
		// test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void systemEventsReachThePageHandlers() {
		pages.start();
		Context app = RuntimeEnvironment.getApplication();
		// Auto-rotation is switched on before the page opens, and the orientation event below runs
		// with it on.
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		take();
		// One handler per event name records that name; the list keeps the names exactly as the
		// runtime spells them.
		BaseActivity a = open("a", "'ScreenOn ScreenOff UserPresent Shake KeyboardShow KeyboardHide Background Forceground'.split(' ')"
				+ ".forEach(function(n) { Emp.page.addEvent('on' + n, function() { rec(n); }); });"
				+ "Emp.page.addEvent('onPageOrientationChanged', function(o) { rec('turn ' + o.targetOrientation); });");

		send(new Intent(Intent.ACTION_SCREEN_OFF));
		send(new Intent(Intent.ACTION_SCREEN_ON));
		send(new Intent(Intent.ACTION_USER_PRESENT));
		pages.settle(50);
		// Each broadcast records once, in the order it was sent.
		assertEquals("ScreenOff;ScreenOn;UserPresent;", take());

		// A reading of 0 on every axis, then 60 on every axis 100 ms later: only that change
		// yields a Shake.
		shake(a, 0);
		pages.settle(100);
		shake(a, 60);
		assertEquals("Shake;", take());

		// the soft keyboard takes 500px of the visible frame, then gives them back
		Display display = ShadowDisplay.getDefaultDisplay();
		int h = display.getHeight();
		// Each display height change is followed by a global layout pass, so the page sees the
		// visible frame shrink by 500 px and then grow back.
		shadowOf(display).setHeight(h - 500);
		a.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
		shadowOf(display).setHeight(h);
		a.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals("KeyboardShow;KeyboardHide;", take());

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// The app's process reports background importance when onStop runs, and foreground
		// importance when onResume runs.
		shadowOf(am).setProcesses(Collections.singletonList(p));
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		assertEquals("Background;Forceground;", take());

		Configuration c = new Configuration(a.getResources().getConfiguration());
		c.orientation = Configuration.ORIENTATION_LANDSCAPE;
		a.onConfigurationChanged(c);
		// Landscape is reported to the page as targetOrientation 2.
		assertEquals("turn 2;", take());

		// an empty orientation applies the client setting (none here) and leaves the page as it is
		pages.eval("Emp.page.setPageOrientation('2'); rec(Emp.page.getPageOrientation());"
				+ "Emp.page.setPageOrientation(''); rec(Emp.page.getPageOrientation());");
		assertEquals("2;2;", take());
	}

	/** The accelerometer reports to the page's shake listener. */
	private static void shake(BaseActivity a, float v) {
		// Reads the page's private listener by reflection and hands it a Robolectric-built
		// accelerometer event.
		ShakeListener l = ReflectionHelpers.getField(a, "mShakeListener");
		l.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] { v, v, v }).build());
	}

	@Test
	public void timersFireOnceOrEachPeriodUntilCleared() {
		pages.start();
		take();
		open("a", "");
		pages.eval("setTimeout(function() { rec('t1'); }, 10);"
				+ "var t2 = setTimeout(function() { rec('t2'); }, 10); clearTimeout(t2);"
				+ "var n = 0, i1 = setInterval(function() { rec('i1'); if (++n == 3) clearInterval(i1); }, 100);");
		// Only t1 is recorded: t2 was cleared before it fired, and the interval had not yet
		// ticked.
		assertEquals("t1;", take());
		// Advancing the looper 1.5 s is time for many 100 ms ticks; exactly three recorded proves
		// clearInterval stopped it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		pages.settle(50);
		assertEquals("i1;i1;i1;", take());
	}

	@Test
	public void pushMessagesReachTheEntryPageAndEveryOpenPage() {
		pages.start();
		take();
		pages.eval(REC + "Emp.page.addEvent('onMsgReceive', function(t, a) { rec('entry ' + t + ' ' + a); });");
		push("news", "{\"id\":1}");
		assertEquals("entry news {\"id\":1};", take());

		open("a", "Emp.page.addEvent('onMsgReceive', function(t, a) { rec('a ' + t + ' ' + a); });");
		push("chat", "2");
		String ev = take();
		// Both handlers must hear the message; their order is not checked.
		assertTrue(ev, ev.contains("entry chat 2;") && ev.contains("a chat 2;"));

		// started again with a fixed orientation, the entry page still hears each message once
		ConfigManager.getClientConfig().setOrientation("vertical");
		// A second entry page, started with a fixed orientation, registers its own handler on its
		// own engine.
		new Pages().start().getJavascriptEngine().evaluate(REC + "Emp.page.addEvent('onMsgReceive', function(t) { rec('again ' + t); });");
		push("note", "3");
		// Clearing the shared client config keeps later starts from getting the fixed orientation.
		ConfigManager.getClientConfig().setOrientation("");
		// Splitting on "again note" gives 2 parts only when the text appears exactly once.
		assertEquals(2, take().split("again note").length);
	}

	private void push(String type, String args) {
		// The app's push broadcast: type and args reach each onMsgReceive handler as its two
		// arguments.
		Intent m = new Intent("com.peldelia.mobile.msg.broadcast");
		m.putExtra("type", type);
		m.putExtra("args", args);
		send(m);
		pages.settle(50);
	}

	@Test
	public void aClosedPageGivesItsEngineBackAndRecyclesItsBitmaps() {
		StartUpActivity entry = pages.start();
		Bitmap png = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		// A 4x4 PNG inlined as base64 data gives the panel a decoded background bitmap to check
		// afterwards.
		BaseActivity a = open("a", "Emp.page.add(new Emp.Panel({ width : '50', height : '50', backgroundImage : 'base64://"
				+ Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP) + "' }));");
		IJavascriptEngine engine = a.getJavascriptEngine();
		Bitmap bitmap = ((BitmapDrawable) ((BaseWidgetModel) a.getObjects().get("2")).getNativeWidget().getBackground()).getBitmap();

		pages.eval("Emp.page.goBack();");
		assertTrue(a.isDestroyed());
		assertTrue(bitmap.isRecycled());
		assertNull(a.getEmpBridge());
		// The closed page's engine goes back into the app's list for reuse instead of being
		// dropped.
		assertTrue(entry.getApp().jsContextList.contains(engine));
	}

	@Test
	public void activityResultsReachThePageThatAsked() throws Exception {
		StartUpActivity entry = pages.start();
		take();
		pages.eval(REC + "['installSuccess1234', 'installFailure1234', 'installFailure10025'].forEach(function(k) {"
				+ "Emp.events[k] = { Function : function(p) { rec(k + ' ' + p); } }; });"
				+ "Emp.fireBridgeMethod('baseCapacityBridge', 'installApk', { path : 'sd://x.apk', packageName : 'com.example.absent', requestCode : '1234' });");
		assertEquals(1234, shadowOf(entry).getNextStartedActivityForResult().requestCode);
		entry.onActivityResult(1234, Activity.RESULT_OK, null);
		// the file chooser's result is not an install; cancelled, it gives the web page no file
		final Uri[][] chosen = { {} };
		entry.uploadMessageAboveL = new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] v) {
				chosen[0] = v;
			}
		};
		entry.onActivityResult(BaseActivity.FILE_CHOOSER_RESULT_CODE, Activity.RESULT_CANCELED, null);
		pages.settle(50);
		assertEquals("installFailure1234 com.example.absent;", take());
		// A cancelled file chooser hands the web page null, and it is not taken as an install
		// result.
		assertNull(chosen[0]);

		// a picture from the gallery, scaled down to the width the page asked for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		File big = new File(ResourceManager.getSdcarDir() + "pics/big.png");
		big.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(big);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// selectPhoto calls back to Emp.events.pic, which here is rec itself.
		pages.eval("Emp.events.pic = { Function : rec }; Emp.fireBridgeMethod('baseCapacityBridge', 'selectPhoto', { id : 'pic', pwidth : '10' });");
		entry.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
		pages.settle(50);
		assertEquals("sd://mobile/temp/big_10.jpg;", take());
		assertTrue(new File(ResourceManager.getSdcarDir() + "mobile/temp/big_10.jpg").length() > 0);
	}

	@Test
	public void pagesAskForStorageWarnOncePerProcessAndKeepTheirFontScale() {
		pages.start();
		// The system font scale becomes 1.5, yet each page keeps a scale of 1.
		RuntimeEnvironment.setFontScale(1.5f);
		int[] denied = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED };
		String[] warned = new String[2];
		for (int i = 0; i < 2; i++) {
			// Cleared each round, so the latest dialog is null unless this page showed one.
			ShadowAlertDialog.reset();
			BaseActivity page = open("p" + i, "");
			assertEquals(1f, page.getResources().getConfiguration().fontScale, 0);
			ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
			assertEquals(999, asked.requestCode);
			page.onRequestPermissionsResult(999, asked.requestedPermissions, denied);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			warned[i] = d == null ? null : shadowOf(d).getMessage().toString();
		}
		assertTrue(warned[0], warned[0].startsWith("由于您拒绝了本APP【文件存储】权限的使用"));
		// The warning appears only for the first denial in this process; the second page asks
		// again but shows no dialog.
		assertNull(warned[1]);
	}

	@Test
	public void aDeepLinkGivesTheEntryPageItsParams() throws InterruptedException {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("emp://portal/a.html?x=1"));
		StartUpActivity entry = Robolectric.buildActivity(StartUpActivity.class, link).setup().get();
		// Started outside Pages, so the entry page is awaited with AppLauncher's loop.
		AppLauncher.waitForPage(entry);
		take();
		entry.getJavascriptEngine().evaluate(REC + "var p = JSON.parse(EmpBridge.getParams()); rec(p.appId + ' ' + p.url + ' ' + p.urlData.x);");
		// The link's host, path and query come back as appId, url and urlData.
		assertEquals("portal /a.html 1;", take());
	}

	@Test
	public void widgetsRenderAndTakeCallsAfterwards() {
		pages.start();
		take();
		open("a", "var l = new Emp.Label({ value : 'one' }); Emp.page.add(l);");
		pages.eval("l.setValue('two'); rec(l.getValue());"
				+ "var d = new Emp.Dialog({ dialogType : 'CustomDialog' }), p = new Emp.Panel({});"
				+ "p.add(new Emp.Label({ value : 'in dialog' })); d.setView(p); d.show();");
		assertNotNull(pages.find("two"));
		// setValue replaced the text, so no view still shows "one".
		assertNull(pages.find("one"));
		assertEquals("two;", take());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "in dialog"));
	}

	/**
	 * Checks every view in the tree rather than stopping at the first match, since the dialog has
	 * its own window.
	 */
	private static boolean shows(View v, String text) {
		boolean found = v instanceof TextView && text.equals(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found |= shows(((ViewGroup) v).getChildAt(i), text);
		}
		return found;
	}
}

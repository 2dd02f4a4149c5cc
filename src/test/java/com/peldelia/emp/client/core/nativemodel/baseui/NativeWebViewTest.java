package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeWebViewTest {

	@Test
	public void aWebPageLoadsAndItsScriptReachesThePageScript() {
		WidgetPage p = new WidgetPage("var web = on(new Emp.WebView({width : '100%', height : '100', loadData : '<p>hi</p>'}), 'onFinished');"
				+ "Emp.page.add(web);");
		WebView web = (WebView) p.view("web");
		assertEquals("<p>hi</p>", shadowOf(web).getLastLoadData().data);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		p.eval("web.setUrl('http://127.0.0.1:9/a.html');");
		assertEquals("onFinished();", p.take());
		((NativeWebView.JavascriptHandler) shadowOf(web).getJavascriptInterface("Emp")).execute("EmpBridge.setContextValue('ev', 'from web');");
		p.pages.settle(10);
		assertEquals("from web", p.take());
	}
}

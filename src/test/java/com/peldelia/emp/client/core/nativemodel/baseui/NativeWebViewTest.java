/*
 * Robolectric tests for the script's WebView widget, driven through Robolectric's WebView shadow.
 * The first test loads inline HTML, replays a successful page load, and sends script through the
 * view's JavaScript interface named 'Emp'. It checks that this script reaches the page only while
 * the view shows a local page. The second test answers a download from a local TestServer, accepts
 * the confirm dialog, and polls until onSuccess reports the file name given in the
 * Content-Disposition header.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.peldelia.emp.client.core.component.bridge.TestServer;
import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeWebViewTest {

	@Test
	public void aWebPageLoadsAndTheAppsOwnPagesReachThePageScript() {
		WidgetPage p = new WidgetPage("var web = on(new Emp.WebView({width : '100%', height : '100', loadData : '<p>hi</p>'}), 'onFinished');"
				+ "Emp.page.add(web);");
		WebView web = (WebView) p.view("web");
		assertEquals("<p>hi</p>", shadowOf(web).getLastLoadData().data);
		// Runs the WebViewClient's callbacks as though a page had loaded successfully.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		p.eval("web.setUrl('local://a.html');");
		// By this point exactly one onFinished is expected.
		assertEquals("onFinished();", p.take());
		execute(p, web, "from web");
		assertEquals("from web", p.take());
		// a link between local pages opens in the view; a link to a remote page loses the bridge
		String local = shadowOf(web).getLastLoadedUrl();
		// A false return lets the WebView load the link itself, and no activity may be started for
		// it.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, local.replace("a.html", "b.html")));
		assertNull(shadowOf(p.activity()).getNextStartedActivity());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/b.html");
		p.pages.settle(10);
		// Drains whatever the remote navigation queued, so the empty result below comes from the
		// remote call alone.
		p.take();
		execute(p, web, "from remote");
		assertEquals("", p.take());
	}

	/**
	 * Calls execute on the 'Emp' JavaScript interface with script that stores v under 'ev'. It
	 * then lets 10 ms pass so the page can act on it.
	 */
	private static void execute(WidgetPage p, WebView web, String v) {
		((NativeWebView.JavascriptHandler) shadowOf(web).getJavascriptInterface("Emp")).execute("EmpBridge.setContextValue('ev', '" + v + "');");
		p.pages.settle(10);
	}

	@Test
	public void aDownloadIsSavedUnderTheNameTheServerGives() throws Exception {
		TestServer server = new TestServer().reply("/get", "doc body", "Content-Disposition", "attachment; filename=\"report.txt\"");
		try {
			WidgetPage p = new WidgetPage("var web = on(new Emp.WebView({width : '100%', height : '100'}), 'onSuccess'); Emp.page.add(web);");
			WebView web = (WebView) p.view("web");
			// The length 8 matches the 8 characters of "doc body", and the empty user agent and
			// disposition leave the name to the server's header.
			shadowOf(web).getDownloadListener().onDownloadStart(server.url("/get"), "", "", "text/plain", 8);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			String ev = "";
			// Polls for at most 250 rounds of settle(20) and stops at the first event that is not
			// empty.
			for (int i = 0; i < 250 && ev.isEmpty(); i++) {
				p.pages.settle(20);
				ev = p.take();
			}
			assertEquals("onSuccess(report.txt);", ev);
		} finally {
			// This sits in finally so the server stops even when an assertion fails.
			server.server.stop(0);
		}
	}
}

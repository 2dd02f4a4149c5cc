package org;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.peldelia.emp.client.core.component.bridge.TestServer;
import com.peldelia.emp.client.core.nativemodel.WidgetPage;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeCordovaWebViewTest {

	@Test
	public void aDownloadStartedByThePageIsFetchedOnceTheUserAgrees() throws Exception {
		// The file name, apostrophe included, comes only from this header; neither the download
		// URL nor the arguments passed below carry it.
		TestServer server = new TestServer().reply("/doc.txt", "doc body", "Content-Disposition", "attachment; filename=\"it's.txt\"");
		try {
			WidgetPage p = new WidgetPage("var web = on(on(new Emp.CordovaWebView({width : '100%', height : '100', url : '"
					+ server.url("/page.html") + "'}), 'onSuccess'), 'onFailure'); Emp.page.add(web);");
			WebView web = (WebView) p.view("web");
			assertEquals(server.url("/page.html"), shadowOf(web).getLastLoadedUrl());
			shadowOf(web).getDownloadListener().onDownloadStart(server.url("/doc.txt"), "", "", "text/plain", 8);
			// The user agrees by clicking the positive button of the latest dialog.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			String ev = "";
			// The fetch ends later, so this polls for at most 250 rounds and leaves once take()
			// gives a non-empty event.
			for (int i = 0; i < 250 && ev.isEmpty(); i++) {
				p.pages.settle(20);
				ev = p.take();
			}
			assertEquals("onSuccess(it's.txt);", ev);
			assertEquals("doc body", new String(Files.readAllBytes(new File(ResourceManager.getDownLoadDir() + "it's.txt").toPath()), "UTF-8"));
		} finally {
			// Stops the server even when an assertion fails.
			server.server.stop(0);
		}
	}

	@Test
	public void onlyTheAppsOwnPagesReachThePageScript() {
		WidgetPage p = new WidgetPage("var web = new Emp.CordovaWebView({width : '100%', height : '100', url : 'local://a.html'}); Emp.page.add(web);");
		WebView web = (WebView) p.view("web");
		execute(web, "from local");
		p.pages.settle(10);
		assertEquals("from local", p.take());
		// Moves the view to a remote page, after which the same bridge call must leave take()
		// empty.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/b.html");
		execute(web, "from remote");
		p.pages.settle(10);
		assertEquals("", p.take());
	}

	/**
	 * Calls the handler registered as Emp directly, as page script would; v sits inside single
	 * quotes.
	 */
	private static void execute(WebView web, String v) {
		((NativeCordovaWebView.JavascriptHandler) shadowOf(web).getJavascriptInterface("Emp")).execute("EmpBridge.setContextValue('ev', '" + v + "');");
	}

	@Test
	public void aFileChosenForThePageComesBackThroughTheActivityResult() {
		WidgetPage p = new WidgetPage("var web = new Emp.CordovaWebView({width : '100%', height : '100'}); Emp.page.add(web);");
		WebView web = (WebView) p.view("web");
		// A one-slot holder, because the anonymous callback can't assign a local variable.
		final Uri[][] chosen = new Uri[1][];
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				chosen[0] = value;
			}
		}, new WebChromeClient.FileChooserParams() {
			public int getMode() {
				return MODE_OPEN;
			}

			public String[] getAcceptTypes() {
				return new String[0];
			}

			public boolean isCaptureEnabled() {
				return false;
			}

			public CharSequence getTitle() {
				return null;
			}

			public String getFilenameHint() {
				return null;
			}

			public Intent createIntent() {
				return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
			}
		});
		// The chooser must have started an activity for result; answering it with RESULT_OK and a
		// data Uri should reach the callback.
		ShadowActivity.IntentForResult asked = shadowOf(p.activity()).getNextStartedActivityForResult();
		shadowOf(p.activity()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
		assertEquals("file:///sdcard/a.txt", chosen[0][0].toString());
	}
}

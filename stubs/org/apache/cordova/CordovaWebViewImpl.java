// Stand-in for Apache Cordova's web view host (org.apache.cordova.CordovaWebViewImpl), as
// NativeCordovaWebView uses it. The engine is a plain Android WebView that does the real loading:
// JavaScript and DOM storage on, links open in the same view, and a page's file input opens a
// chooser whose result comes back through CordovaInterfaceImpl.onActivityResult. There is no
// Cordova plugin runtime, so the plugin entries are not run.
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class CordovaWebViewImpl {

	private final WebView webView;

	public CordovaWebViewImpl(WebView engine) {
		webView = engine;
	}

	/**
	 * The preferences are ignored here; Cordova reads the webview preference to choose the engine
	 * class.
	 */
	public static WebView createEngine(Context context, CordovaPreferences preferences) {
		return new WebView(context);
	}

	public WebView getWebView() {
		return webView;
	}

	public void init(final CordovaInterfaceImpl cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				try {
					cordova.startFileChooser(callback, params.createIntent());
				} catch (ActivityNotFoundException e) {
					callback.onReceiveValue(null);
				}
				return true;
			}
		});
	}
}

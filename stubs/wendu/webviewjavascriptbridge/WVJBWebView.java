// Stand-in for wendu's WebViewJavascriptBridge WebView (wendu.webviewjavascriptbridge.WVJBWebView).
// It works for real: after each page load it defines window.WebViewJavascriptBridge in the page;
// callHandler(name, data, cb) reaches the Java handler registered under that name through a
// JavaScript interface, and the handler's answer goes back to cb through evaluateJavascript.
// Pages queued on window.WVJBCallbacks (setupWebViewJavascriptBridge) are called once it is set up.
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {

	public interface WVJBResponseCallback {
		void onResult(String data);
	}

	public interface WVJBHandler {
		void handler(Object data, WVJBResponseCallback callback);
	}

	static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},seq=0;"
			+ "window.WebViewJavascriptBridge={callHandler:function(name,data,cb){"
			+ "if(typeof data=='function'){cb=data;data=null;}var id='';if(cb){id='cb'+(++seq);cbs[id]=cb;}"
			+ "_WVJBNative.call(name,JSON.stringify(data===undefined?null:data),id);},"
			+ "_handleResponse:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);}};"
			+ "var q=window.WVJBCallbacks;delete window.WVJBCallbacks;"
			+ "if(q)for(var i=0;i<q.length;i++)q[i](window.WebViewJavascriptBridge);})();";

	private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public WVJBWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new NativeBridge(), "_WVJBNative");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				evaluateJavascript(BRIDGE_JS, null);
			}
		});
	}

	public void registerHandler(String name, WVJBHandler handler) {
		handlers.put(name, handler);
	}

	/** Runs the handler registered under name on the UI thread; an unknown name is ignored. */
	void dispatch(String name, String json, final String callbackId) {
		WVJBHandler handler = handlers.get(name);
		if (handler == null) {
			return;
		}
		Object data;
		try {
			data = new JSONTokener(json).nextValue();
		} catch (JSONException e) {
			data = json;
		}
		handler.handler(data == JSONObject.NULL ? null : data, new WVJBResponseCallback() {
			@Override
			public void onResult(String result) {
				if (callbackId.length() == 0) {
					return;
				}
				final String js = "WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId) + ","
						+ (result == null ? "null" : JSONObject.quote(result)) + ")";
				main.post(new Runnable() {
					@Override
					public void run() {
						evaluateJavascript(js, null);
					}
				});
			}
		});
	}

	/** Called by the page script on the WebView's bridge thread. */
	class NativeBridge {
		@JavascriptInterface
		public void call(final String name, final String json, final String callbackId) {
			main.post(new Runnable() {
				@Override
				public void run() {
					dispatch(name, json, callbackId == null ? "" : callbackId);
				}
			});
		}
	}
}

// Stand-in for Apache Cordova's activity link (org.apache.cordova.CordovaInterfaceImpl). It starts
// the activity a web page asked for (the file chooser of CordovaWebViewImpl) and hands that
// activity's result, which the hosting activity passes to onActivityResult, on to the page.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

public class CordovaInterfaceImpl {

	/** Request code of the file chooser; below 1000 and unused by BaseActivity's own requests. */
	static final int FILE_CHOOSER_REQUEST = 500;

	private final Activity activity;
	private ValueCallback<Uri[]> fileCallback;

	public CordovaInterfaceImpl(Activity activity) {
		this.activity = activity;
	}

	void startFileChooser(ValueCallback<Uri[]> callback, Intent intent) {
		activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
		fileCallback = callback;
	}

	/** Returns whether the result was for a request made here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILE_CHOOSER_REQUEST || fileCallback == null) {
			return false;
		}
		ValueCallback<Uri[]> callback = fileCallback;
		fileCallback = null;
		Uri data = intent == null ? null : intent.getData();
		callback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? new Uri[] { data } : null);
		return true;
	}
}

// Stand-in for android.net.http.AndroidHttpClient, which lived in the platform's legacy Apache HTTP
// library and is not in API 35. Like the original it is a fresh client with the given user agent,
// 60 s timeouts and no automatic redirects, here built on the served httpclient's DefaultHttpClient;
// close() shuts its connections down.
package android.net.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient(HttpParams params) {
		super(params);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(params);
	}

	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		// Context is ignored; the platform class used it for an SSL session cache.
		return newInstance(userAgent);
	}

	public void close() {
		getConnectionManager().shutdown();
	}
}

// Stand-in for xUtils 2's HttpUtils, the part WXOAuthBridge uses. It does the request for real on
// the served Apache httpclient, on a background thread, and answers the callback on the main
// thread: onSuccess with the body as text for a 2xx status, onFailure otherwise.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	private int timeout = 15 * 1000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
				HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
				Runnable answer;
				try {
					// Always a GET whatever the method argument, unlike xUtils, which sends the
					// method it is given.
					HttpResponse response = client.execute(new HttpGet(url));
					int code = response.getStatusLine().getStatusCode();
					final String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					if (code >= 200 && code < 300) {
						answer = new Runnable() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<T>((T) body));
							}
						};
					} else {
						answer = failure(callBack, new HttpException(response.getStatusLine().toString(), null));
					}
				} catch (Exception e) {
					answer = failure(callBack, new HttpException(e.toString(), e));
				} finally {
					client.getConnectionManager().shutdown();
				}
				main.post(answer);
			}
		}).start();
	}

	private static Runnable failure(final RequestCallBack<?> callBack, final HttpException e) {
		return new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		};
	}
}

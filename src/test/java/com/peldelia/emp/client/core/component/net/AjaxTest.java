/*
 * Tests the page's Emp.Ajax against a local TestServer, comparing for each action the request the
 * server recorded with the text the page showed. Separately, it uses the shared HttpClient and the
 * per-site cookie store directly.
 */
package com.peldelia.emp.client.core.component.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.peldelia.emp.client.core.component.bridge.ProbePage;
import com.peldelia.emp.client.core.component.bridge.TestServer;
import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.manager.ConfigManager;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NativeAjax through HttpTask and ConnHttp against the app server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AjaxTest {

	private TestServer server;
	private ProbePage p;

	/** Submits an Emp.Ajax (setup runs on it first) and returns what the server got and the page showed. */
	private String[] ajax(String action, String setup, String params) throws Exception {
		// The Ajax object is the global a, so later evals can read it; setup runs before the
		// handlers are added.
		p.eval("var a = new Emp.Ajax({}); a.setAction('" + action + "'); " + setup
				+ "a.addEvent('onSuccess', function(t) { show('ok ' + t); });"
				+ "a.addEvent('onFailure', function(c, t) { show('fail ' + c + ' ' + t); }); a.submit(" + params + ");");
		String request = server.requests.poll(5, TimeUnit.SECONDS);
		// Waits up to 50 rounds of 50 ms until the page has shown more entries than count, the
		// index of this call's answer.
		for (int i = 0; i < 50 && shown().length <= count; i++) {
			p.out(50);
		}
		return new String[] { request, shown()[count++] };
	}

	private String[] shown() {
		// An empty output would split into one empty entry, so it is mapped to none.
		return p.out().isEmpty() ? new String[0] : p.out().split("\\|");
	}

	/**
	 * Index of the next unread entry in the page's '|'-joined output; each ajax call and each
	 * extra show must advance it.
	 */
	private int count;

	@Test
	public void requestsReachTheAppServerAndAnswersReachThePage() throws Exception {
		server = new TestServer().reply("/hello", "hi", "Set-Cookie", "sid=42; Path=/").reply("/form", "done")
				.reply("/svc.mobile", "秘密").reply("/json", "{\"n\":1}");
		p = new ProbePage("");
		ConfigManager.getClientConfig().setAppServerPort(String.valueOf(server.port()));

		String[] r = ajax("/hello", "", "");
		// A GET carries no content type, recorded as null, and an empty body.
		assertEquals("GET /hello|null|", r[0]);
		assertEquals("ok hi", r[1]);
		// The cookie set by /hello comes back as JSON; this show adds an entry, hence the extra
		// increment.
		assertEquals("{\"sid\":\"42\"}", p.eval("show(a.getCookies());").split("\\|")[count]);
		count++;

		r = ajax("/form", "", "{a : '1', b : 'x y'}");
		// Form params are URL-encoded, so the space in 'x y' becomes '+'.
		assertEquals("POST /form|application/x-www-form-urlencoded; charset=utf-8|a=1&b=x+y", r[0]);
		assertEquals("ok done", r[1]);

		// a '|' in the query posts it as a form, with the page's headers
		r = ajax("/form?q=a|b", "a.addHeader({name : 'X-Test', value : 'h1'});", "");
		assertEquals("POST /form|application/x-www-form-urlencoded; charset=utf-8|q=a%7Cb|h1", r[0]);

		// a .mobile action goes the secured way; without channel keys the data stay plain UTF-8
		r = ajax("/svc.mobile", "", "{k : 'v'}");
		assertEquals("POST /svc.mobile|application/x-www-form-urlencoded; charset=utf-8|k=v", r[0]);
		assertEquals("ok 秘密", r[1]);

		// A full URL works too; setPostData sends its string as a JSON body rather than a form.
		r = ajax(server.url("/json"), "a.setPostData('{\"q\":2}');", "");
		assertEquals("POST /json|application/json;charset=UTF-8|{\"q\":2}", r[0]);
		assertEquals("ok {\"n\":1}", r[1]);

		r = ajax("/missing", "", "");
		assertEquals("fail 404 no such page", r[1]);
		server.server.stop(0);
	}

	@Test
	public void theSharedPlainClientTakesASecondRequestWhileTheFirstIsRead() throws Exception {
		server = new TestServer().reply("/a", "A");
		HttpClient client = HttpUtil.getHttpClient();
		// The first response stays unread while a second request runs on the same client; both
		// bodies must still arrive whole.
		HttpResponse first = client.execute(new HttpGet(server.url("/a")));
		assertEquals("A", EntityUtils.toString(client.execute(new HttpGet(server.url("/a"))).getEntity()));
		assertEquals("A", EntityUtils.toString(first.getEntity()));
		server.server.stop(0);
	}

	@Test
	public void aSiteCookieStoreIsNotTheCommonOne() throws Exception {
		// a request's lookup of its site's store leaves the common store as it was
		CookieStore site = CookieStoreManager.getCookieStore("http://127.0.0.1:1/a/x");
		assertNotSame(site, CookieStoreManager.getCookieStore());
	}
}

/*
 * Binds one handler for every path to a free port on 127.0.0.1. reply registers a status, body and
 * header pairs per path. handle reads the whole request body, appends a one-line record to
 * requests and answers from replies by path, or with 404. Tests read requests from their own
 * thread with a timeout while the server thread fills it.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test helper: an HTTP server on 127.0.0.1 standing for the app server. reply(path, ...) sets the
 * answer to a path; each request is kept as "METHOD uri|Content-Type|body" (with any X-Test header
 * after the body) in requests.
 */
public class TestServer implements HttpHandler {

	public final HttpServer server;
	public final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	/**
	 * Each value holds the status as an Integer, the body as byte[] and the header pairs as
	 * String[], in the order handle casts them.
	 */
	private final Map<String, Object[]> replies = new HashMap<String, Object[]>();

	public TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context matches every request path, so one handler serves all paths.
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/**
	 * headers are name, value pairs; a trailing name without a value is ignored in handle.
	 */
	public TestServer reply(String path, int code, byte[] body, String... headers) {
		replies.put(path, new Object[] { code, body, headers });
		return this;
	}

	public TestServer reply(String path, String body, String... headers) {
		try {
			// UTF-8 is always supported, so the checked exception is only rethrown unchecked.
			return reply(path, 200, body.getBytes("UTF-8"), headers);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		InputStream is = ex.getRequestBody();
		byte[] buf = new byte[4096];
		// Reading stops when read returns -1 at the end of the body.
		for (int n; (n = is.read(buf)) > 0;) {
			in.write(buf, 0, n);
		}
		String test = ex.getRequestHeaders().getFirst("X-Test");
		// A GET without body or Content-Type is recorded as "GET /img.png|null|", since a missing
		// header concatenates as "null".
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "|" + ex.getRequestHeaders().getFirst("Content-Type")
				+ "|" + in.toString("UTF-8") + (test == null ? "" : "|" + test));
		// getPath drops any query, so "/a?x=1" gets the reply for "/a" while the record keeps the
		// full URI.
		Object[] r = replies.get(ex.getRequestURI().getPath());
		if (r == null) {
			r = new Object[] { 404, "no such page".getBytes("UTF-8"), new String[0] };
		}
		String[] headers = (String[]) r[2];
		for (int i = 0; i + 1 < headers.length; i += 2) {
			ex.getResponseHeaders().add(headers[i], headers[i + 1]);
		}
		byte[] body = (byte[]) r[1];
		// An empty body passes 0, which HttpServer treats as a chunked reply; close() still ends
		// it.
		ex.sendResponseHeaders((Integer) r[0], body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}

/*
 * Parses a URL query string into URL-decoded name/value pairs, keeping their order and any
 * duplicates. For example, "a=1&&b&c=x%20y" gives (a,1), (b,""), (c,"x y").
 */
package com.peldelia.emp.client.core.component.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnUtil {

	/**
	 * 把 a=1&b=2 形式的查询串拆成键值对
	 */
	public static List<NameValuePair> getParamsFromQuery(String query) throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			// Only the first '=' splits the pair, so "k=a=b" gives value "a=b".
			int i = pair.indexOf('=');
			String name = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			// URLDecoder also turns '+' into a space.
			params.add(new BasicNameValuePair(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")));
		}
		return params;
	}
}

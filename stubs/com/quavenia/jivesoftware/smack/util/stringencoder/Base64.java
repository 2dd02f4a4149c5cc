// Stand-in for the chat SDK's XMPP library: Base64 of UTF-8 strings.
package com.quavenia.jivesoftware.smack.util.stringencoder;

import java.nio.charset.Charset;

public class Base64 {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String s) {
		return android.util.Base64.encodeToString(s.getBytes(UTF8), android.util.Base64.NO_WRAP);
	}

	public static String decodeToString(String s) {
		return new String(android.util.Base64.decode(s, android.util.Base64.DEFAULT), UTF8);
	}
}

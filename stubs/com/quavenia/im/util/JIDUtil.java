// Stand-in for the chat SDK (no server here): user names stored as "<prefix>_<name>".
package com.quavenia.im.util;

public class JIDUtil {
	public static String getUsernameFromPrefixName(String prefixName) {
		return prefixName.substring(prefixName.indexOf('_') + 1);
	}
}

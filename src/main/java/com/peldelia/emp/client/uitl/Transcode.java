package com.peldelia.emp.client.uitl;

import java.nio.charset.Charset;

public class Transcode {

	/**
	 * HTTP 头按 ISO-8859-1 解码，其中的 UTF-8 中文会成乱码；按 UTF-8 重新解码
	 */
	public static String Utf8ToUnicode(String str) {
		// ISO-8859-1 maps each char below 256 to one byte, so the original UTF-8 bytes come back
		// unchanged before being decoded again.
		return new String(str.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("UTF-8"));
	}
}

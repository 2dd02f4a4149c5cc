/*
 * Reads an input stream fully into a byte array with commons-io and closes the stream even when
 * reading fails.
 */
package com.peldelia.emp.client.uitl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Stream {

	/** 读完并关闭输入流 */
	public static byte[] inputStream2Bytes(InputStream in) throws IOException {
		try {
			return IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
	}
}

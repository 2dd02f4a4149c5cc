/*
 * Computes MD5 digests of files or of UTF-8 strings as 32-character lowercase hex. Both paths take
 * a new MessageDigest from digest() and format it with hex(). A missing algorithm or encoding is
 * rethrown as EmpException, while a file read error returns null.
 */
package com.peldelia.emp.client.uitl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** 文件的 md5（32 位小写十六进制），读取失败时为 null */
	public static String getMD5(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest md = digest();
			// Reads in 8 KB chunks, so the whole file is never held in memory.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 字符串(UTF-8)的 md5（32 位小写十六进制） */
	public static String MD5(String data) {
		try {
			return hex(digest().digest(data.getBytes("UTF-8")));
		} catch (IOException e) {
			throw new EmpException("", e.getMessage(), e);
		}
	}

	private static MessageDigest digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new EmpException("", e.getMessage(), e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte such as -1 into 255, printed as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

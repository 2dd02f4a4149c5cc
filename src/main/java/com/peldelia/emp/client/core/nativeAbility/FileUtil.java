/*
 * Maps a file's extension to a MIME type through MimeTypeMap.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtil {

	// 根据文件扩展名取得 MIME 类型，未知的扩展名为 "*/*"
	public static String getMIMEType(File file) {
		String name = file.getName();
		// If the name has no dot, lastIndexOf gives -1, so the whole lower-cased name is tried as
		// the extension.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}
}

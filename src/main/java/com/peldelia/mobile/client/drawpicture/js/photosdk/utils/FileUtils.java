/*
 * Writes a bitmap to a file, choosing the format from the path's extension.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件读写
 */
public class FileUtils {

	/** 把图片写到 path（.png 存为 PNG，其它存为 JPEG），目录不存在时建立；成功返回 true */
	public static boolean writeImage(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		// getParentFile is null for a bare file name, so the path needs a directory part.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The extension check ignores case, so .PNG also saves as PNG; quality only matters
			// for JPEG.
			bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					quality, out);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}

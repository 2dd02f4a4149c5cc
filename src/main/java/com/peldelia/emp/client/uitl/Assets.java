/*
 * Recursively mirrors an asset path into the data area.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Assets {

	/**
	 * 把 assets 中的目录（递归，复制到目录 dest 下）或文件（复制为文件 dest）拷到数据区，覆盖同名文件
	 */
	public static void assetsToDataSpace(Context context, String asset, String dest) throws IOException {
		String[] children = context.getAssets().list(asset);
		// A non-empty listing means asset is a directory; each child is copied to the matching
		// path under dest.
		if (children != null && children.length > 0) {
			for (String child : children) {
				assetsToDataSpace(context, asset + "/" + child, new File(dest, child).getPath());
			}
			return;
		}
		// Anything with an empty listing is opened as a file. Commons IO creates parent
		// directories, overwrites dest and closes the stream.
		FileUtils.copyInputStreamToFile(context.getAssets().open(asset), new File(dest));
	}
}

package com.peldelia.emp.client.uitl;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class Assets {

	/**
	 * 把 assets 中的目录（递归，复制到目录 dest 下）或文件（复制为文件 dest）拷到数据区，覆盖同名文件
	 */
	public static void assetsToDataSpace(Context context, String asset, String dest) throws IOException {
		String[] children = context.getAssets().list(asset);
		if (children != null && children.length > 0) {
			new File(dest).mkdirs();
			for (String child : children) {
				assetsToDataSpace(context, asset + "/" + child, new File(dest, child).getPath());
			}
			return;
		}
		File file = new File(dest);
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(asset);
		OutputStream out = new FileOutputStream(file);
		try {
			IOUtils.copy(in, out);
		} finally {
			in.close();
			out.close();
		}
	}
}

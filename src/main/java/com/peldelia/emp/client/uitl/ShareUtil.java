/*
 * Two share helpers: one reads an application meta-data entry as text, the other encodes a bitmap
 * as PNG bytes.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShareUtil {

	/** AndroidManifest 中 application 的 meta-data 值（数字也转为字符串），没有时为 null */
	public static String getMetaInfo(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			// Meta-data holds numbers and booleans as their own types; String.valueOf renders 123
			// as "123" and true as "true".
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** PNG 字节（分享缩略图用） */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality argument, so 100 has no effect. The bitmap is recycled only
		// after compress has written it, and it must not be used again when needRecycle is true.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}

/*
 * Static file helpers. Their roots come from AppManager's App, computed when the class loads and
 * again whenever setApp runs. Read methods return null on missing or unreadable files instead of
 * throwing, write returns a boolean, and several others only log failures. Paths starting with the
 * assets prefix are read from the APK's assets.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.os.Environment;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 文件读写。路径可以是文件路径，读取时也可以是 assets://xxx
 */
public class FileUtil {

	/** 各应用数据目录的上级目录（如 /data/data/），取自当前 Application 的数据目录 */
	public static String dataRoot;
	/**
	 * A snapshot taken in initRoots; it does not follow later mount or unmount changes.
	 */
	public static boolean hasSdCard;
	public static String SDCardRoot;

	static {
		// Runs on first use of the class. If no App is set yet, the fallback root "/data/data/" is
		// used until setApp calls initRoots again.
		initRoots();
	}

	/** 按当前 Application 重新取数据目录与 SD 卡目录（AppManager.setApp 时调用） */
	public static void initRoots() {
		App app = AppManager.getApp();
		// Parent of this app's data directory, with a trailing separator.
		dataRoot = app == null ? "/data/data/" : new File(app.getApplicationInfo().dataDir).getParent() + File.separator;
		hasSdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isExist(String path) {
		return isFileExist(path);
	}

	/** 不存在时返回 null */
	public static InputStream getFileInputStream(String path) {
		try {
			if (path.startsWith(ResourceManager.ASSETSPrefix)) {
				// Strips the prefix to get a path relative to the assets root.
				return AppManager.getApp().getAssets().open(path.substring(ResourceManager.ASSETSPrefix.length()));
			}
			return new FileInputStream(path);
		} catch (IOException e) {
			// FileNotFoundException is an IOException, so a missing file also gives null.
			return null;
		}
	}

	/** 不存在时返回 null */
	public static byte[] read(String path) {
		InputStream in = getFileInputStream(path);
		if (in == null) {
			return null;
		}
		try {
			return IOUtils.toByteArray(in);
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed on success and on failure alike.
			IOUtils.closeQuietly(in);
		}
	}

	public static boolean write(String path, byte[] data) {
		OutputStream out = null;
		try {
			// Overwrites any existing file. A missing parent directory makes the constructor
			// throw, so the method returns false.
			out = new FileOutputStream(path);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	public static void creatDir(String dir) {
		new File(dir).mkdirs();
	}

	/** 删除文件或整个目录；不存在时不做事 */
	public static void deleteFile(String path) throws IOException {
		FileUtils.deleteQuietly(new File(path));
		// deleteQuietly swallows errors, so existence is checked again to report a failed delete.
		if (new File(path).exists()) {
			throw new IOException("删除失败：" + path);
		}
	}

	/** 复制文件，或把目录的内容复制到目标目录（覆盖同名文件） */
	public static void copyFile(String src, String dest) throws IOException {
		File from = new File(src);
		if (from.isDirectory()) {
			// Merges into dest: files already there that have no counterpart in src are kept.
			FileUtils.copyDirectory(from, new File(dest));
		} else if (from.exists()) {
			FileUtils.copyFile(from, new File(dest));
		} else {
			throw new FileNotFoundException(src);
		}
	}

	public static void copyFileFromAssets(String assetPath, String dest) {
		try {
			Assets.assetsToDataSpace(AppManager.getApp(), assetPath, dest);
		} catch (IOException e) {
			// Errors are only logged, so callers cannot tell a failed copy from a successful one.
			Log4j.debug(e);
		}
	}

	/** 读取 assets 中的文本文件，不存在时为 null */
	public static String getStringFromAssetsFile(String path, Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			return IOUtils.toString(in, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/** 追加文本到文件末尾，目录不存在时创建 */
	public static void stringAppendFile(String path, String text) {
		try {
			// The final true means append; Commons IO also creates missing parent directories.
			FileUtils.writeStringToFile(new File(path), text, "UTF-8", true);
		} catch (IOException e) {
			android.util.Log.e("FileUtil", "写文件失败：" + path, e);
		}
	}
}

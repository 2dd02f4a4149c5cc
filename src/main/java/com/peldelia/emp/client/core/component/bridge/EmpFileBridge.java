/*
 * Provides file operations on paths relative to the app's install root: open in another app, read,
 * write, delete, copy, and copy from bundled assets. Each returns its outcome as a JSON result
 * string. Every public method saves its params in mCallParams. On Android 6.0 and later it then
 * either runs its private do* worker at once, when the storage permission is held, or tags
 * mCallback with a per-operation request code, asks for permission and returns success straight
 * away. Once the first requested permission is granted, mCallback re-enters the same public method
 * with the saved params. Each worker refuses a path with a ".." segment before ResourceManager
 * resolves it.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.FileUtil;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.File;
import java.io.IOException;

public class EmpFileBridge extends BaseBridge {

	/**
	 * Params of the latest public call, read back by mCallback after the permission dialog; a
	 * later call overwrites them, so with two requests pending the callback runs only with the
	 * newest params.
	 */
	private JSONObject mCallParams;
	/**
	 * Replays a deferred operation once permission is granted; the replayed call's return value is
	 * discarded, so the caller only ever gets the success result returned when the request was
	 * made.
	 */
	private AbstractPermissionHandler mCallback = new AbstractPermissionHandler() {
		@Override
		public void onPermissionCallback(int requestCode,
				String[] permissionName, int[] isOpenPermission) {
			// Only the first entry is checked: WRITE_EXTERNAL_STORAGE for write, delete and both
			// copies, READ_EXTERNAL_STORAGE for open and read; a denial drops the call without any
			// result.
			if (isOpenPermission[0] != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// These codes must match the literals each public method passes to setRequestCode,
			// e.g. openFile sets 795 and lands in the openFile case; a code with no case reaches
			// default and nothing runs.
			final int copyFileRequestCode = 799;
			final int readFileRequestCode = 796;
			final int writeFileRequestCode = 798;
			final int openFileRequestCode = 795;
			final int deleteFileRequestCode = 797;
			final int copyFileFromAssetsRequestCode = 891;
			switch (requestCode) {
			case copyFileRequestCode:
				// Re-entering the public method checks the permission again, which now passes, so
				// this reaches doCopyFile.
				copyFile(mCallParams);
				break;
			case copyFileFromAssetsRequestCode:
				copyFileFromAssets(mCallParams);
				break;
			case readFileRequestCode:
				readFile(mCallParams);
				break;
			case writeFileRequestCode:
				writeFile(mCallParams);
				break;
			case openFileRequestCode:
				openFile(mCallParams);
				break;
			case deleteFileRequestCode:
				deleteFile(mCallParams);
				break;
			default:
				break;
			}
		}
	};

	public EmpFileBridge(BaseActivity context) {
		super(context);
		// The group code is set once for the handler's life, while the request code changes with
		// each call that needs a permission.
		mCallback.setGroupCode(520);
	}

	/**
	 * 功能描述:打开文件
	 * 
	 * @param params
	 *            {"filePath":"从应用安装路径的相对路径下载获取到的文件路径，如：download/a.doc"}
	 * @return json string
	 */
	public String openFile(JSONObject params) {
		mCallParams = params;
		String result = null;
		// Below API level 23 permissions are granted at install time, so the worker runs directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context
					.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				result = doOpenFile(params);
			} else {
				mCallback.setRequestCode(795);
				String[] permission = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
				context.requestGroupPermissions(permission, mCallback);
				// Success here only means the permission request was started; the file has not
				// been opened yet.
				result = ResultUtil.getSuccessResult().toString();
			}
		} else {
			result = doOpenFile(params);
		}
		return result;
	}

	private String doOpenFile(JSONObject params) {
		String result = null;
		String relativePath = JsonUtil.getJsonString(params, "filePath");
		// Example: "download/../x.doc" is refused here before any absolute path is built.
		if (containsParentSegment(relativePath)) {
			Log.e("file", "文件路径无效！");
			return ResultUtil.getFailureResult("文件路径无效").toString();
		}
		relativePath = ResourceManager
				.getResourcePathFromInstallRoot(relativePath);
		File file = new File(relativePath);
		if (!file.exists()) {
			Log.e("file", "文件不存在！");
			result = ResultUtil.getFailureResult("文件不存在").toString();
		} else {
			try {
				Intent intent = new Intent();
				// ACTION_VIEW with the file's MIME type lets the system offer any app that handles
				// that type.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = FileUtil.getMIMEType(file);
				// 以清单中 FileProvider 的 content:// 地址交给其他应用 (file:// 在 API 24 起不可外传)
				intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), type);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			} catch (Exception e) {
				Log.e("file", "打开文件出错...", e);
				result = ResultUtil.getFailureResult("打开文件出错").toString();
				return result;
			}
			result = ResultUtil.getSuccessResult().toString();
		}
		return result;
	}

	/**
	 * 功能描述：读取指定文件的内容
	 * 
	 * @param params
	 *            {"filePath":"从应用安装路径的相对路径读取文件，如：download/a.txt"}
	 * 
	 * @return File content
	 */
	public String readFile(JSONObject params) {
		mCallParams = params;
		String result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0 以后需要动态权限申请
			if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				result = doReadFile(params);
			} else {
				mCallback.setRequestCode(796);
				String[] permission = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
				context.requestGroupPermissions(permission, mCallback);
				result = ResultUtil.getSuccessResult().toString();
			}
		} else {
			result = doReadFile(params);
		}
		return result;
	}

	private String doReadFile(JSONObject params) {
		String filePath = JsonUtil.getJsonString(params, "filePath");
		if (containsParentSegment(filePath)) {
			Log.e("file", "文件路径无效！");
			return ResultUtil.getFailureResult("文件路径无效").toString();
		}
		String path = ResourceManager
				.getResourcePathFromInstallRoot(filePath);

		File file = new File(path);
		if (!file.exists()) {
			// A file absent under the install root is looked for in the bundled assets, so the
			// read falls through to the asset copy.
			path = ResourceManager.convertToAssetPath(path);
		}

		byte[] byte_file = com.peldelia.emp.client.uitl.FileUtil.read(path);
		// A missing file is reported as a failure, with this message.
		String str_file = "读取文件出错，文件不存在！";
		if (byte_file != null) {
			// Bytes are decoded with the platform default charset, UTF-8 on Android.
			str_file = new String(byte_file);
		}
		// Success carries the file text as its data; failure carries the message above.
		return (byte_file != null ? ResultUtil.getSuccessResult(str_file) : ResultUtil.getFailureResult(str_file)).toString();
	}

	/**
	 * 功能描述：删除指定文件
	 * 
	 * @param params
	 *            {"filePath":"从应用安装路径的相对路径删除文件，如：download/a.txt"}
	 * 
	 * @return json string
	 */
	public String deleteFile(JSONObject params) {
		mCallParams = params;
		String result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context
					.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				result = doDeleteFile(params);
			} else {
				// 申请
				mCallback.setRequestCode(797);
				// Delete asks for both permissions, but only WRITE_EXTERNAL_STORAGE, the first
				// entry, decides whether mCallback replays it.
				String[] permission = new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE };
				context.requestGroupPermissions(permission, mCallback);
				result = ResultUtil.getSuccessResult().toString();
			}
		} else {
			result = doDeleteFile(params);
		}
		return result;
	}

	private String doDeleteFile(JSONObject params) {
		String result = null;
		String filePath = JsonUtil.getJsonString(params, "filePath");
		if (containsParentSegment(filePath)) {
			Log.e("file", "文件路径无效！");
			return ResultUtil.getFailureResult("文件路径无效").toString();
		}
		String realPath = ResourceManager
				.getResourcePathFromInstallRoot(filePath);
		// Existence is checked first, so a missing file is reported as a failure instead of being
		// passed to deleteFile.
		boolean fileExit = com.peldelia.emp.client.uitl.FileUtil
				.isExist(realPath);
		if (!fileExit) {
			Log.e("file", "文件不存在!");
			result = ResultUtil.getFailureResult("文件不存在").toString();
		} else {
			try {
				com.peldelia.emp.client.uitl.FileUtil.deleteFile(realPath);
			} catch (IOException e) {
				Log.e("file", "文件删除失败", e);
				return ResultUtil.getFailureResult("文件删除失败").toString();
			}
			result = ResultUtil.getSuccessResult().toString();
		}
		return result;
	}

	/**
	 * 功能描述：写入文件
	 * 
	 * @param params
	 *            {"filePath":"写入文件的相对于应用安装路径的路径，如：download/a.txt",
	 *            "content":"写入文件的内容"}
	 * 
	 * @return json string
	 */
	public String writeFile(JSONObject params) {
		mCallParams = params;
		String result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context
					.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				result = doWriteFile(params);
			} else {
				// 申请
				mCallback.setRequestCode(798);
				String[] permission = new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE };
				context.requestGroupPermissions(permission, mCallback);
				result = ResultUtil.getSuccessResult().toString();
			}
		} else {
			result = doWriteFile(params);
		}
		return result;
	}

	private String doWriteFile(JSONObject params) {
		String filePath = JsonUtil.getJsonString(params, "filePath");
		// A missing "content" key writes an empty file.
		String content = JsonUtil.getJsonString(params, "content");
		if (containsParentSegment(filePath)) {
			Log.e("file", "文件路径无效！");
			return ResultUtil.getFailureResult("文件路径无效").toString();
		}
		filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);
		// Parent directory of the resolved path, e.g. ".../download/a.txt" gives ".../download";
		// it is created first so write can make the file inside a new folder.
		String temp = filePath.substring(0, filePath.lastIndexOf("/"));
		com.peldelia.emp.client.uitl.FileUtil.creatDir(temp);
		boolean write = com.peldelia.emp.client.uitl.FileUtil.write(filePath,
				(content == null ? "" : content).getBytes());
		String result;
		if (write) {
			Log.d("file", "写入文件成功!");
			result = ResultUtil.getSuccessResult().toString();
		} else {
			Log.e("file", "写入文件失败");
			result = ResultUtil.getFailureResult("写入文件失败").toString();
		}
		return result;
	}

	/**
	 * 拷贝文件
	 * 
	 * @param params
	 *            {"srcFile":"来源文件的相对路径","destFile":"写入文件的相对路径"}
	 * @return json string
	 */
	public String copyFile(JSONObject params) {
		mCallParams = params;
		String result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context
					.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				result = doCopyFile(params);
			} else {
				// 申请
				mCallback.setRequestCode(799);
				String[] permission = new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE };
				context.requestGroupPermissions(permission, mCallback);
				result = ResultUtil.getSuccessResult().toString();
			}
		} else {
			result = doCopyFile(params);
		}
		return result;
	}

	private String doCopyFile(JSONObject params) {
		String result = null;
		String srcFile = JsonUtil.getJsonString(params, "srcFile");
		String destFile = JsonUtil.getJsonString(params, "destFile");
		// Both paths must pass the ".." check; one bad path refuses the whole copy.
		if (containsParentSegment(srcFile) || containsParentSegment(destFile)) {
			Log.e("file", "文件路径无效！");
			return ResultUtil.getFailureResult("文件路径无效").toString();
		}

		srcFile = ResourceManager.getResourcePathFromInstallRoot(srcFile);
		destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);

		boolean fileExit=com.peldelia.emp.client.uitl.FileUtil
				.isExist(srcFile);
		// A source missing on disk is taken from the bundled assets under the same relative path.
		if (!fileExit) {
			Log.e("file", "源文件不存在：" + srcFile);
			String assetPath = ResourceManager.convertToAssetPath(srcFile).replace("assets://", "");
			com.peldelia.emp.client.uitl.FileUtil.copyFileFromAssets(assetPath, destFile);
			result = ResultUtil.getSuccessResult().toString();
		} else {
			try {
				// An IOException from the disk copy returns failure; otherwise success follows.
				com.peldelia.emp.client.uitl.FileUtil.copyFile(srcFile,
						destFile);
			} catch (IOException e) {
				Log.e("file", "文件copy失败!", e);
				return ResultUtil.getFailureResult("文件copy失败!").toString();
			}
			result = ResultUtil.getSuccessResult().toString();
		}
		return result;
	}

	/**
	 * 从assets目录下拷贝文件到指定目录
	 */
	public String copyFileFromAssets(JSONObject params) {
		mCallParams = params;
		String result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context
					.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				result = doCopyFileFromAssets(params);
			} else {
				// 申请
				mCallback.setRequestCode(891);
				String[] permission = new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE };
				context.requestGroupPermissions(permission, mCallback);
				result = ResultUtil.getSuccessResult().toString();
			}
		} else {
			result = doCopyFileFromAssets(params);
		}
		return result;
	}

	private String doCopyFileFromAssets(JSONObject params) {
		String srcFile = JsonUtil.getJsonString(params, "srcFile");
		String destFile = JsonUtil.getJsonString(params, "destFile");
		if (containsParentSegment(srcFile) || containsParentSegment(destFile)) {
			Log.e("file", "文件路径无效！");
			return ResultUtil.getFailureResult("文件路径无效").toString();
		}
		srcFile = ResourceManager.getResourcePathFromInstallRoot(srcFile);
		// The source is resolved against the install root and then mapped to its asset path, so
		// callers pass the same relative path they would use for a disk file.
		String assetPath = ResourceManager.convertToAssetPath(srcFile);
		destFile = ResourceManager.getResourcePathFromInstallRoot(destFile);
		com.peldelia.emp.client.uitl.FileUtil.copyFileFromAssets(assetPath.replace("assets://", ""), destFile);
		// Success is returned without reading any outcome from copyFileFromAssets.
		return ResultUtil.getSuccessResult().toString();
	}

	/**
	 * True when any segment, split on "/" or "\", is exactly ".."; null gives false. Example:
	 * "a\..\b" becomes "a/../b" and is refused, while "a..b/c.txt" and "./c.txt" pass.
	 */
	private static boolean containsParentSegment(String relativePath) {
		if (relativePath == null) {
			return false;
		}
		for (String segment : relativePath.replace('\\', '/').split("/")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}

}

/*
 * Each public action records which page element should receive the result, builds an Intent, and
 * hands it to startForResult with a fixed request code and the permissions it needs. The recorded
 * ids and paths live in fields exposed by getters for the result handler. A second request made
 * before the first returns replaces them. Output files are created under mobile/temp on the sd
 * card directory and shared with other apps through a FileProvider content URI, while the page
 * sees them under the sd prefix.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.FileUtil;
import com.peldelia.emp.client.core.nativeAbility.newZXing.activity.CaptureActivity;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.mobile.client.media.ImageSelectActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 基础能力：拍照、录像、相册、裁切、扫码、通讯录、安装应用、身份证拍照、打开文件。
 * 各项以 startActivityForResult 调起，结果由 BaseActivity.onActivityResult 按请求码回调页面：
 * 图片和视频的路径（sd:// 形式）回调到页面传入的 id。
 */
public class BaseCapacityBridge extends BaseBridge {

	/** 安装应用：请求码 → 包名 */
	public Map<String, String> packageNameMap = new HashMap<String, String>();
	/**
	 * The ID card flow keeps its own path and id, separate from the ordinary photo fields.
	 */
	public String idCardPicturePath;
	public String seleteIDCardPhotoId;

	/**
	 * startCamera, startVideo, selectPhoto, cropPhoto and selectImages all share this field, and
	 * the last call wins.
	 */
	private String seletePhotoId;
	private String seletePhotoPwidth;
	/**
	 * An sd-prefixed path, not a file path. File abc.jpg becomes SDPrefix + "mobile/temp/abc.jpg".
	 */
	private String picturePath;
	private String videoPath;
	private Uri cropImageUri;

	public BaseCapacityBridge(BaseActivity context) {
		super(context);
	}

	public String getSeletePhotoId() {
		return seletePhotoId;
	}

	public String getSeletePhotoPwidth() {
		return seletePhotoPwidth;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public Uri getCropImageUri() {
		return cropImageUri;
	}

	/** 拍照 {id}；取消时事件 failureStartCamera */
	public void startCamera(JSONObject json) {
		seletePhotoId = json.getString("id");
		File file = newFile("jpg");
		picturePath = sdPath(file);
		// Request code 0 marks camera results. EXTRA_OUTPUT tells the camera app where to write.
		startForResult(captureIntent(MediaStore.ACTION_IMAGE_CAPTURE, file), 0, Manifest.permission.CAMERA);
	}

	/** 录像 {id} */
	public void startVideo(JSONObject json) {
		seletePhotoId = json.getString("id");
		File file = newFile("mp4");
		videoPath = sdPath(file);
		startForResult(captureIntent(MediaStore.ACTION_VIDEO_CAPTURE, file), 1, Manifest.permission.CAMERA);
	}

	/** 从相册选一张图片 {id, pwidth}：pwidth 非 0 时把图片压缩到该宽度 */
	public void selectPhoto(JSONObject json) {
		seletePhotoId = json.getString("id");
		// pwidth is kept as a string exactly as sent.
		seletePhotoPwidth = json.getString("pwidth");
		startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** 裁切图片 {id, path} */
	public void cropPhoto(JSONObject json) {
		seletePhotoId = json.getString("id");
		File out = newFile("jpg");
		cropImageUri = Uri.fromFile(out);
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The source image path is resolved against the install root.
		intent.setDataAndType(uriOf(new File(ResourceManager.getResourcePathFromInstallRoot(json.getString("path")))), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(out));
		// The output URI is also set as ClipData so the grant flags added in startForResult cover
		// it, since EXTRA_OUTPUT alone carries no grant.
		intent.setClipData(ClipData.newRawUri(null, uriOf(out)));
		startForResult(intent, 3, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** 扫描二维码/条码；事件 BarCodeScanner 或 failureBarCodeScanner */
	public void startBarCodeScanner() {
		startForResult(new Intent(context, CaptureActivity.class), 4, Manifest.permission.CAMERA);
	}

	/** 从通讯录选一个联系人；事件 successOpenAddressBook("姓名:号码") */
	public void openAddressBook() {
		startForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 6,
				Manifest.permission.READ_CONTACTS);
	}

	/** 多选图片 {id, maxNumber, canPreview}；事件 id({path:[...]}) */
	public void selectImages(JSONObject json) {
		seletePhotoId = json.getString("id");
		Intent intent = new Intent(context, ImageSelectActivity.class);
		// maxNumber defaults to 9 when absent. canPreview defaults to false.
		intent.putExtra(ImageSelectActivity.KEY_MAX_NUMBER, json.containsKey("maxNumber") ? json.getIntValue("maxNumber") : 9);
		intent.putExtra(ImageSelectActivity.KEY_PREVIEW, json.getBooleanValue("canPreview"));
		startForResult(intent, ImageSelectActivity.RESULT_CODE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** 安装应用 {path, packageName, requestCode(大于1000)}；事件 installSuccess/installFailure + requestCode */
	public void installApk(JSONObject json) {
		String code = json.getString("requestCode");
		// The package name is stored under the request code string so the result handler can look
		// it up. A non-numeric code makes parseInt throw after this entry is already stored.
		packageNameMap.put(code, json.getString("packageName"));
		File apk = new File(ResourceManager.getResourcePathFromInstallRoot(json.getString("path")));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uriOf(apk), "application/vnd.android.package-archive");
		// No permissions are passed, so the check loop sees none and the installer starts at once.
		startForResult(intent, Integer.parseInt(code));
	}

	/** 拍身份证照片 {id}；事件 id(图片路径) */
	public void takeIDCardPhoto(JSONObject json) {
		seleteIDCardPhotoId = json.getString("id");
		File file = newFile("jpg");
		idCardPicturePath = sdPath(file);
		Intent intent = new Intent(context, IDCardActivity.class);
		// The camera intent travels as an extra. IDCardActivity launches it and turns a success
		// into result code 17.
		intent.putExtra("camera", captureIntent(MediaStore.ACTION_IMAGE_CAPTURE, file));
		startForResult(intent, 17, Manifest.permission.CAMERA);
	}

	/** 用其他应用打开文件 {file:{filename: 绝对路径}} */
	public String openFile(JSONObject json) {
		File file = new File(json.getJSONObject("file").getString("filename"));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uriOf(file), FileUtil.getMIMEType(file));
		// NEW_TASK lets the viewer start as its own task, and the read grant lets it open the
		// content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Only ActivityNotFoundException is caught. It becomes a failure result string
			// returned to the caller.
			return ResultUtil.getFailureResult("没有可以打开此文件的应用").toString();
		}
		return ResultUtil.getSuccessResult().toString();
	}

	/** 有权限时直接以 requestCode 调起，否则先申请权限 */
	private void startForResult(final Intent intent, final int requestCode, String... permissions) {
		// The grant flags are added before either path, so an intent started after a permission
		// prompt carries them too.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		boolean granted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String p : permissions) {
				// With &=, one missing permission blocks the direct start. Below API 23, granted
				// stays true.
				granted &= context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
			}
		}
		if (granted) {
			context.startActivityForResult(intent, requestCode);
			return;
		}
		final BaseActivity activity = context;
		activity.requestGroupPermissions(permissions, new AbstractPermissionHandler(761, 0) {
			@Override
			public void onPermissionCallback(int code, String[] p, int[] result) {
				// If any permission is denied, nothing is started and no page event is fired.
				for (int r : result) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						return;
					}
				}
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}

	private Intent captureIntent(String action, File file) {
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(file));
		return intent;
	}

	/** 清单中 FileProvider 的 content:// 地址，供其他应用读写 */
	private Uri uriOf(File file) {
		// The authority is the package name plus ".fileprovider", and getUriForFile needs a
		// provider declared with exactly that authority.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	private static File newFile(String ext) {
		File dir = new File(ResourceManager.getSdcarDir() + "mobile/temp/");
		dir.mkdirs();
		// Random UUID names keep captures from overwriting each other.
		return new File(dir, UUID.randomUUID() + "." + ext);
	}

	private static String sdPath(File file) {
		// Only the file name is kept, because newFile always writes into mobile/temp under the sd
		// card directory.
		return ResourceManager.SDPrefix + "mobile/temp/" + file.getName();
	}

	/** 身份证拍照：调起相机，拍好后以 resultCode 17 返回页面 */
	public static class IDCardActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The camera is launched only on first creation, so a recreated activity does not open
			// a second camera.
			if (savedInstanceState == null) {
				startActivityForResult((Intent) getIntent().getParcelableExtra("camera"), 0);
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Code 17 mirrors the request code takeIDCardPhoto uses. Any result other than
			// RESULT_OK is reported as cancelled.
			setResult(resultCode == RESULT_OK ? 17 : RESULT_CANCELED);
			finish();
		}
	}
}

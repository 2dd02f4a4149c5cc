/*
 * A widget model that shows a live camera preview, saves stills, and reports results to page
 * script through EventManager. creatUi builds the SurfaceView and registers this model as its
 * holder callback, so the camera opens when the surface appears and is released when it goes away.
 * The camera field is the shared state: startPreview opens it only when it is null, stopPreview
 * releases and clears it, and takePicture needs it open.
 */
package com.peldelia.emp.client.core.cameraview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.core.permissions.PermissionUtils;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;

/**
 * 相机预览：SurfaceView上显示系统相机（android.hardware.Camera，第一个相机）的预览。
 * takePicture()拍照存为jpg，成功触发onSuccess(路径)，失败触发onFailure(信息)；需要CAMERA权限
 */
@SuppressWarnings("deprecation")
public class NativeCameraView extends BaseWidgetModel implements SurfaceHolder.Callback {

	private static final long serialVersionUID = 1L;
	private SurfaceView surfaceView;
	private Camera camera;

	public NativeCameraView(BaseActivity context) {
		super(context);
		this.setType("emp-cameraView");
	}

	@Override
	public void creatUi() {
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		setNativeWidget(surfaceView);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}

	/** 打开相机并开始预览，没有权限时先申请 */
	public void startPreview() {
		// Already open, so a repeated surfaceCreated or a direct call does nothing.
		if (camera != null) {
			return;
		}
		// Runtime permission is checked only on API 23 and up. On a grant the handler enters
		// startPreview again. On refusal it fires onFailure.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			context.requestGroupPermissions(new String[] { Manifest.permission.CAMERA },
					new AbstractPermissionHandler(0x31b, PermissionUtils.REQUEST_PERMISSION_GROUP_CAMERA) {
						@Override
						public void onPermissionCallback(int requestCode, String[] permissions, int[] result) {
							if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
								startPreview();
							} else {
								failure("没有相机权限");
							}
						}
					});
			return;
		}
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Camera 0's sensor orientation is passed straight to setDisplayOrientation.
			Camera.getCameraInfo(0, info);
			camera = Camera.open(0);
			// 竖屏显示
			camera.setDisplayOrientation(info.orientation);
			// The preview display has to be attached before startPreview.
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.startPreview();
		} catch (Exception e) {
			// Whatever was opened is released so camera is null again and a later call can retry.
			stopPreview();
			failure("打开相机失败:" + e.getMessage());
		}
	}

	public void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 拍照，照片存到应用的图片目录 */
	public void takePicture() {
		if (camera == null) {
			failure("相机未打开");
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				// Each file is named by the current time in milliseconds inside the app's external
				// pictures directory.
				String path = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						"camera-" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
				if (FileUtil.write(path, data)) {
					EventManager.callBack(context, getModelId() + "onSuccess", EventManager.getArgs(path));
				} else {
					failure("保存照片失败");
				}
				// Preview stops after a capture, so it is restarted here whether or not saving
				// succeeded.
				c.startPreview();
			}
		});
	}

	private void failure(String msg) {
		// The message is sent as a one-element argument array.
		EventManager.callBack(context, getModelId() + "onFailure", EventManager.getArgs(msg));
	}
}

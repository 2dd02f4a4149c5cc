/*
 * Scans a barcode from the camera. onCreate shows a full-screen SurfaceView, and surfaceCreated
 * opens the camera and asks for a single preview frame. onPreviewFrame decodes that frame with
 * ZXing and asks for another frame whenever no code is found. A result, a camera failure or the
 * back key all end in finishWith, which broadcasts the outcome, sets the activity result and
 * finishes; surfaceDestroyed releases the camera.
 */
package com.peldelia.emp.client.core.nativeAbility.newZXing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.peldelia.emp.client.debug.Log;

import java.util.Collections;

/**
 * 扫码：相机预览帧交给 ZXing 识别。结果以 com.peldelia.mobile.onNewBarCodeScannerResult 广播
 * (scanType "true"/"false", scanResult) 给 newBarScanner，并以 twocode 作为 Activity 结果返回
 * （BaseCapacityBridge.startBarCodeScanner，请求码 4）。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String FAILED = "扫描失败";
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TRY_HARDER makes ZXing spend more time on each frame in exchange for better detection.
		reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// The rotation changes only the on-screen preview; the frame bytes decoded later keep
			// the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers only the next frame, so frames are decoded one at a
			// time instead of piling up.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Log.e("scanner", "打开相机失败", e);
			finishWith(false, FAILED);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Only the luminance plane at the start of the frame is read, covering the full preview
		// size with no crop.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			finishWith(true, reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
		} catch (NotFoundException e) {
			// No code was found in this frame, so the one-shot callback is armed again to try the
			// next one.
			cam.setOneShotPreviewCallback(this);
		} finally {
			// Resetting after every attempt means the next frame starts without state from this
			// one.
			reader.reset();
		}
	}

	@Override
	public void onBackPressed() {
		finishWith(false, FAILED);
	}

	private void finishWith(boolean success, String text) {
		Intent broadcast = new Intent("com.peldelia.mobile.onNewBarCodeScannerResult");
		broadcast.setPackage(getPackageName());
		broadcast.putExtra("scanType", String.valueOf(success));
		broadcast.putExtra("scanResult", text);
		sendBroadcast(broadcast);
		// The result code is RESULT_OK in every case; on failure the twocode text is the fixed
		// failure message.
		setResult(RESULT_OK, new Intent().putExtra("twocode", text));
		finish();
	}
}

/*
 * Registers a back-facing camera 0 in Robolectric and adds a Camera and a CameraView widget. A
 * denied camera permission must reach the view's onFailure, and once the permission is granted, a
 * picture taken by the camera widget must arrive as an onSuccess event naming a file that exists.
 */
package com.peldelia.emp.client.core.cameraview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class NativeCameraViewTest {

	@Test
	public void aPictureIsSavedOnceTheCameraIsAllowedAndARefusalIsReported() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		WidgetPage p = new WidgetPage("var cam = on(new Emp.Camera({width : '100', height : '100'}), 'onSuccess'); on(cam, 'onFailure');"
				+ "var cv = on(new Emp.CameraView({width : '100', height : '100'}), 'onFailure'); Emp.page.add(cam); Emp.page.add(cv);");
		p.eval("cv.startPreview();");
		// The permission result is handed to the activity directly, as the system would after a
		// refusal.
		p.activity().onRequestPermissionsResult(0x31b, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("onFailure(没有相机权限);", p.take());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		p.eval("cam.startPreview(); cam.takePicture();");
		String events = p.take();
		// substring(10, length - 2) strips the 10-character "onSuccess(" and the closing ");" to
		// leave the picture's path.
		assertTrue(events, events.startsWith("onSuccess(") && new File(events.substring(10, events.length() - 2)).isFile());
	}
}

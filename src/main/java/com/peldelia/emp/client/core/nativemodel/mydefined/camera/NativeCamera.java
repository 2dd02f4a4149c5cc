package com.peldelia.emp.client.core.nativemodel.mydefined.camera;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.cameraview.NativeCameraView;

/**
 * 相机控件（模型名NativeCamera）：与NativeCameraView相同的预览和拍照
 */
public class NativeCamera extends NativeCameraView {

	private static final long serialVersionUID = 1L;

	public NativeCamera(BaseActivity context) {
		super(context);
		this.setType("emp-camera");
	}
}

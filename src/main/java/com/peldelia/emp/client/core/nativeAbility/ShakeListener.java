/*
 * Detects a shake from accelerometer samples. The constructor registers for events at game rate,
 * and samples are thinned to at most one per 70 ms. The change since the last kept sample is
 * divided by the elapsed time and compared with the threshold before the listener is called.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：创建时即开始监听加速度传感器，两次采样间的速度超过阈值时回调 onShake
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** 速度阈值 */
	private static final int SPEED_SHRESHOLD = 3000;
	/** 采样间隔(ms) */
	private static final int UPTATE_INTERVAL_TIME = 70;

	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		if (interval < UPTATE_INTERVAL_TIME) {
			return;
		}
		// The time and the last values are updated for every kept sample, even when no shake
		// fires, so each comparison is against the previous kept sample.
		lastUpdateTime = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// This is the change per millisecond, scaled: a total change of 21 over 70 ms gives 21 /
		// 70 * 10000 = 3000, which just reaches the threshold.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

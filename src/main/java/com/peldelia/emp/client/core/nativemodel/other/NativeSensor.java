/*
 * Streams readings from one hardware sensor to the script. sensorType maps the "sensorType"
 * property to a platform sensor constant. start registers this object as the listener, and every
 * reading is forwarded as an onChange callback with one argument per value. stop unregisters the
 * listener.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;

/**
 * 传感器：sensorType为accelerometer（默认）、gyroscope、magnetic、gravity、light或proximity；
 * start()开始监听，每次读数触发onChange(各轴数值...)，stop()停止；设备没有该传感器时触发onFailure(信息)
 */
public class NativeSensor extends BaseOtherNative implements SensorEventListener {

	private static final long serialVersionUID = 1L;
	/**
	 * This field is null until the first start. stop checks for that, so calling stop before start
	 * is harmless.
	 */
	private SensorManager sensorManager;

	public NativeSensor(BaseActivity context) {
		super(context);
	}

	private int sensorType() {
		String type = getProperty("sensorType");
		if ("gyroscope".equals(type)) {
			return Sensor.TYPE_GYROSCOPE;
		} else if ("magnetic".equals(type)) {
			return Sensor.TYPE_MAGNETIC_FIELD;
		} else if ("gravity".equals(type)) {
			return Sensor.TYPE_GRAVITY;
		} else if ("light".equals(type)) {
			return Sensor.TYPE_LIGHT;
		} else if ("proximity".equals(type)) {
			return Sensor.TYPE_PROXIMITY;
		}
		// A missing property or any unlisted name falls back to the accelerometer.
		return Sensor.TYPE_ACCELEROMETER;
	}

	public void start() {
		// Stopping first means a second start replaces the old registration instead of adding
		// another listener.
		stop();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(sensorType());
		if (sensor == null) {
			// getDefaultSensor returns null when the device lacks that type. The script then gets
			// onFailure and nothing is registered.
			EventManager.callBack(context, getModelId() + "onFailure", EventManager.getArgs("设备没有该传感器"));
		} else {
			// SENSOR_DELAY_UI is the platform's rate suited to updating a UI, not the fastest
			// rate.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Floats are boxed one by one into an Object array, because callBack takes Objects. The
		// argument count equals the length of the event's values array.
		Object[] args = new Object[event.values.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = event.values[i];
		}
		EventManager.callBack(context, getModelId() + "onChange", args);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

/*
 * Checks two page-scripted device features under Robolectric. An email object starts a send-to
 * activity carrying its recipient, copy list, subject and body, or reports a failure when no
 * activity can take it. A sensor object forwards readings until it is stopped, or fails at start
 * when the device lacks the requested type.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.peldelia.emp.client.core.nativemodel.WidgetPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class OtherNativeTest {

	@Test
	public void emailOpensTheMailAppWithTheMessageOrReportsThatThereIsNone() {
		WidgetPage p = new WidgetPage("var em = on(new Emp.Email({to : 'a@b.c', cc : 'd@e.f,g@h.i', subject : 'hi'}), 'onFailure');");
		// The send goes straight through the script engine. Its effect is read from the shadow
		// application's started activities, not from page events.
		p.activity().getJavascriptEngine().evaluate("em.send({body : 'text'});");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent mail = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:a@b.c", mail.getDataString());
		// The comma-separated cc option arrives as a two-element array extra.
		assertArrayEquals(new String[] { "d@e.f", "g@h.i" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text", mail.getStringExtra(Intent.EXTRA_TEXT));

		// With activity checking on, starting an intent that no activity resolves throws. This
		// drives the second send down its failure path.
		app.checkActivities(true);
		p.eval("em.send();");
		assertEquals("onFailure(没有可用的邮件程序);", p.take());
	}

	@Test
	public void sensorReportsReadingsUntilStoppedOrThatTheDeviceHasNone() {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Only an accelerometer is registered, so the light sensor created below finds no match.
		sensors.addSensor(acc);
		// The options object with no sensorType still receives the accelerometer readings sent
		// below.
		WidgetPage p = new WidgetPage("var se = on(new Emp.Sensor({}), 'onChange'); var light = on(new Emp.Sensor({sensorType : 'light'}), 'onFailure');");
		p.eval("se.start(); light.start();");
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 1, 2, 9.5f }).setTimestamp(1).build());
		p.eval("se.stop();");
		// Sent after stop, so this reading must not appear among the events.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 3, 4, 5 }).setTimestamp(2).build());
		p.pages.settle(50);
		// The failure is listed first because it is raised during start, before any reading
		// arrives. The reading appears as its three values joined by commas.
		assertEquals("onFailure(设备没有该传感器);onChange(1,2,9.5);", p.take());
	}
}

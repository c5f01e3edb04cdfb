/*
 * Drives the parallax activity with simulated gravity readings under Robolectric and checks its
 * low-pass filtered gravity, its roll and the roll changes it reports as dgX and dgY. Each test
 * starts the activity through start(), feeds tilts through tilt() and reads the activity's fields
 * directly. The sensor listener must be registered once setup has run and must be gone after
 * pause.
 */
package com.tornerix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerParallexTest {
	private static final double G = 9.8;

	private ShadowSensorManager sensors;
	private Sensor gravity;

	/**
	 * The gravity sensor is added to the shadow manager before the activity is built, because
	 * setup() runs it through create, start and resume, and its listener has to find the sensor by
	 * then.
	 */
	private ActivityController<AccelerometerParallex> start() {
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		sensors.addSensor(gravity);
		return Robolectric.buildActivity(AccelerometerParallex.class).setup();
	}

	/** Gravity tilted by the given degrees about the y axis: x = g sin, z = g cos. */
	private void tilt(double degrees) {
		// The vector always has length G, so only its direction changes: 30 degrees gives x = 4.9
		// and z ≈ 8.49.
		double rad = Math.toRadians(degrees);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
				.setValues(new float[] { (float) (G * Math.sin(rad)), 0, (float) (G * Math.cos(rad)) }).build());
	}

	@Test
	public void gravityEventsGiveFilteredValuesAndRollChanges() {
		ActivityController<AccelerometerParallex> controller = start();
		AccelerometerParallex activity = controller.get();
		assertTrue(sensors.hasListener(activity));

		tilt(30);
		// Each event moves the filtered value a fifth of the way to the reading.
		assertEquals(0.2 * G * Math.sin(Math.toRadians(30)), activity.gravity[0], 1e-4);
		assertEquals(30, activity.roll, 1e-3);
		assertEquals(30, activity.dgX, 1e-3);
		assertEquals(0, activity.dgY, 1e-3);

		tilt(30);
		// A second identical reading moves the filtered value a fifth of the remaining gap, so 0.2
		// + 0.8 × 0.2 = 0.36 of the reading. Filtered and raw vectors stay in proportion, so the
		// roll stays 30 and its change, dgX, falls to 0.
		assertEquals(0.36 * G * Math.cos(Math.toRadians(30)), activity.gravity[2], 1e-4);
		assertEquals(0, activity.dgX, 1e-3);

		controller.pause();
		assertFalse(sensors.hasListener(activity));
	}

	@Test
	public void landscapeSwapsTheChanges() {
		RuntimeEnvironment.setQualifiers("+land");
		AccelerometerParallex activity = start().get();

		// In landscape, a -40 degree tilt from rest shows up in dgY, and dgX stays 0.
		tilt(-40);
		assertEquals(0, activity.dgX, 1e-3);
		assertEquals(-40, activity.dgY, 1e-3);
	}
}

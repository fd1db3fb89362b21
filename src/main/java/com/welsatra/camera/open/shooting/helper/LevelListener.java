/*
 * Turns accelerometer readings into two integer orientations. The first is the device's rotation
 * in the screen plane; the second is its tilt about the axis that rotation selects. The subclass
 * gets each value through its callback only when that value changes, and readings arrive only
 * between enable and disable.
 */
package com.welsatra.camera.open.shooting.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.welsatra.camera.open.common.util.OrientationUtil;

import jp.naver.android.commons.lang.LogObject;

public abstract class LevelListener {

	protected static final LogObject LOG = new LogObject("njapp");

	class SensorEventListenerImpl implements SensorEventListener {

		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// The readings are negated before every angle below.
			float orientationX = -event.values[_DATA_X];
			float orientationY = -event.values[_DATA_Y];
			float orientationZ = -event.values[_DATA_Z];

			final float tolerance = 2f;
			int axXOrientation = -1;
			int axZOrientation = -1;

			// The in-plane angle is computed only when the x–y part of gravity is at least half
			// the z part. Lying flat (x = y = 0) fails this test, so the value stays −1. Upright
			// portrait, with orientationY = −9.8, gives atan2(9.8, 0) = 90° and an argument of 90
			// − 90 = 0.
			if ((orientationX * orientationX + orientationY * orientationY) * tolerance * tolerance >= orientationZ * orientationZ) {
				axXOrientation = OrientationUtil.getNormalizedOrientation(90 - Math
						.round(ONE_EIGHTY_OVER_PI * (float) Math.atan2(-orientationY, orientationX)));
			}
			int offset = 0;
			// Portrait measures tilt against the y axis and landscape against the x axis, so the
			// tilt always follows the screen's current long edge.
			if (OrientationUtil.isPortraitDegree(axXOrientation)) {
				// Portrait: Roll about the X axis
				offset = Math.round(ONE_EIGHTY_OVER_PI * (float) Math.atan2(-orientationY, orientationZ));
			} else {
				// Landscape: Rotate about Z axis
				offset = Math.round(ONE_EIGHTY_OVER_PI * (float) Math.atan2(-orientationX, orientationZ));
			}
			axZOrientation = OrientationUtil.getNormalizedOrientation(90 - offset);

			// Both callbacks fire only on change. The fields start at −1, so the first reading
			// reports every value other than −1.
			if (axXOrientation != mOrientationX) {
				mOrientationX = axXOrientation;
				onAxXOrientationChanged(axXOrientation);
			}
			if (axZOrientation != mOrientationZ) {
				mOrientationZ = axZOrientation;
				onAxZOrientationChanged(axZOrientation);
			}
		}

	}

	/**
	 * Degrees per radian.
	 */
	private static float ONE_EIGHTY_OVER_PI = 57.29577957855f;

	private SensorManager mSensorManager;
	private SensorEventListener mSensorEventListener;
	private Sensor mSensor;
	private int mRate;
	private int mOrientationX = -1;
	private int mOrientationZ = -1;

	private boolean mEnabled = false;

	public LevelListener(Context context) {
		this(context, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public LevelListener(Context context, int updateRate) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mRate = updateRate;
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mSensor != null) {
			// The listener exists only when a sensor was found, which is why enable and disable
			// check mSensor first.
			mSensorEventListener = new SensorEventListenerImpl();
		}
	}

	/**
	 * Calling it more than once registers only once.
	 */
	public void enable() {
		if (mSensor == null) {
			LOG.warn("Cannot detect sensors. Not enabled");
			return;
		}
		if (!mEnabled) {
			LOG.debug("InclinometerListener enabled");
			mSensorManager.registerListener(mSensorEventListener, mSensor, mRate);
			mEnabled = true;
		}
	}

	/**
	 * Calling it more than once unregisters only once. Without a sensor it only logs a warning.
	 */
	public void disable() {

		if (mSensor == null) {
			LOG.warn("Cannot detect sensors. Invalid disable");
			return;
		}
		if (mEnabled) {
			LOG.debug("InclinometerListener disabled");
			mSensorManager.unregisterListener(mSensorEventListener);
			mEnabled = false;
		}
	}

	public boolean canDetectOrientation() {
		return mSensor != null;
	}

	public abstract void onAxXOrientationChanged(int value);

	public abstract void onAxZOrientationChanged(int value);

}

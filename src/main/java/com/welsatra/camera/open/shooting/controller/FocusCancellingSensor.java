/*
 * Watches the linear acceleration sensor and, once armed by run(), tells the listener to cancel
 * focus when the device keeps moving. Each sample is copied into recentVector. While armed,
 * CONTINOUS_THRESHOLD consecutive samples whose length exceeds the threshold schedule a delayed
 * message. The handler then resets state and calls onFocusCanceled. register and unregister attach
 * and detach the listener and also reset state. If the device has no such sensor, both calls do
 * nothing.
 */
package com.welsatra.camera.open.shooting.controller;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

import jp.naver.android.commons.lang.LogObject;

public class FocusCancellingSensor implements SensorEventListener {
	private int SENSOR_TYPE = Sensor.TYPE_LINEAR_ACCELERATION;

	public static final LogObject LOG = new LogObject("njapp");
	float thresholdForFocusChanged = THRESHOLD_FOR_FOCUS_CHANGED;

	static final int VECTOR_SIZE = 3;
	static final int CONTINOUS_THRESHOLD = 3;
	static final int DELAY_FOR_CANCEL = 500;
	static final int MSG_CANCEL = 1;
	static final float THRESHOLD_FOR_FOCUS_CHANGED = 2f; // it's not DPI

	private SensorManager sensorManager;
	private Sensor sensor;
	private final float[] recentVector = new float[VECTOR_SIZE];
	private boolean needToFireEvent = false;
	private int count = 0;
	FocusSensorEventListener focusSensorEventListener;
	private Activity owner;

	/**
	 * Runs DELAY_FOR_CANCEL ms after the last scheduling. reset disarms, so one run() yields at
	 * most one cancel until run() is called again.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			reset();
			focusSensorEventListener.onFocusCanceled();
		}

	};

	public interface FocusSensorEventListener {
		void onFocusCanceled();
	}

	public FocusCancellingSensor(Activity owner,
			FocusSensorEventListener focusSensorEventListener) {
		this.owner = owner;
		this.focusSensorEventListener = focusSensorEventListener;
		init();
	}

	private void init() {
		sensorManager = (SensorManager) owner
				.getSystemService(Activity.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(SENSOR_TYPE);
	}

	public void register() {
		if (sensor == null) {
			return;
		}

		try {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			reset();
		} catch (Exception e) {
			LOG.warn(e);
		}
	}

	public void unregister() {
		if (sensor == null) {
			return;
		}

		try {
			sensorManager.unregisterListener(this);
			reset();
		} catch (Exception e) {
			LOG.warn(e);
		}
	}

	/**
	 * Dropping any pending cancel and the count before arming makes detection start fresh.
	 */
	public void run() {
		reset();
		needToFireEvent = true;
	}

	/**
	 * Clears the pending cancel message, disarms, and zeroes the consecutive-sample count.
	 */
	private void reset() {
		handler.removeMessages(MSG_CANCEL);
		needToFireEvent = false;
		count = 0;
	}

	String vectorToString(float[] vector) {
		return String.format(Locale.ENGLISH, "[%.3f, %.3f, %.3f]", vector[0],
				vector[1], vector[2]);
	}

	public String getDebugString() {
		String result = "";
		result += String.format("threhold %.3f", thresholdForFocusChanged);
		result += "\nrecent : " + vectorToString(recentVector);
		result += "\ndist : " + String.format("%.3f", getDistance());
		result += "\nneedToFireEvent : " + needToFireEvent;
		return result;
	}

	public void setThresholdForFocusChanged(float thresholdForFocusChanged) {
		this.thresholdForFocusChanged = thresholdForFocusChanged;
	}

	public float getThresholdForFocusChanged() {
		return thresholdForFocusChanged;
	}

	/**
	 * Euclidean length of the last sample; for example (1, 2, 2) gives 3, which exceeds the
	 * default threshold 2.
	 */
	public double getDistance() {
		double dist = Double.valueOf(0);
		for (int i = 0; i < VECTOR_SIZE; i++) {
			dist += recentVector[i] * recentVector[i];
		}
		return Math.sqrt(dist);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == SENSOR_TYPE) {
			float[] values = event.values;
			// Short arrays are ignored, so recentVector keeps the previous sample.
			if (values.length < VECTOR_SIZE) {
				return;
			}
			System.arraycopy(values, 0, recentVector, 0, VECTOR_SIZE);

			// count grows only over consecutive samples above the threshold, and any other sample
			// resets it. With CONTINOUS_THRESHOLD 3, the third such sample schedules the cancel.
			// Each later one removes and resends it, pushing the cancel to 500 ms after the last
			// strong sample.
			if (needToFireEvent && getDistance() > thresholdForFocusChanged) {
				count++;
				if (count < CONTINOUS_THRESHOLD) {
					return;
				}

				handler.removeMessages(MSG_CANCEL);
				handler.sendEmptyMessageDelayed(MSG_CANCEL, DELAY_FOR_CANCEL);
			} else {
				count = 0;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}

/*
 * Polls a focus center every 500 ms during a drag and requests autofocus once the center pauses at
 * a new spot. handleOnBeginScrolling records the start and schedules the first poll. Each poll
 * reschedules itself until handleOnEndScrolling removes all messages. A poll fires
 * onFocusCenterChanged(true) only when the center moved under 5 dp since the previous poll but at
 * least 5 dp from the last fire. Ending fires it with false under the same 5 dp rule.
 */
package com.welsatra.camera.open.shooting.controller;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;

import com.welsatra.common.android.utils.util.GraphicUtils;

public class FocusDraggingChecker {
	static final int DELAY_TO_CHECK_MOVE = 500;
	static final int MSG_CHECK_MOVE = 1;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CHECK_MOVE) {
				checkFocusCenterChanged();
				handler.sendEmptyMessageDelayed(MSG_CHECK_MOVE, DELAY_TO_CHECK_MOVE);
			}
		};
	};

	private FocusDraggingSupported focusSupported;

	private float distanceToInvalidateFocusCenterChanged;

	PointF lastFiredCenter = new PointF();
	PointF lastMeasuredCenter = new PointF();

	public interface FocusDraggingSupported {
		public PointF getFocusCenter();

		public void onFocusCenterChanged(boolean autoFocus);
	}

	public FocusDraggingChecker(FocusDraggingSupported focusSupported) {
		this.focusSupported = focusSupported;
		distanceToInvalidateFocusCenterChanged = GraphicUtils.dipsToPixels(5);
	}

	private void checkFocusCenterChanged() {
		PointF focusCenter = focusSupported.getFocusCenter();

		double distance = GraphicUtils
				.getDistance(lastMeasuredCenter, focusCenter);

		// Still moving: record the new position and wait for the next poll.
		if (distance >= distanceToInvalidateFocusCenterChanged) {
			lastMeasuredCenter.set(focusCenter);
			return;
		}

		distance = GraphicUtils.getDistance(lastFiredCenter, focusCenter);

		if (distance < distanceToInvalidateFocusCenterChanged) {
			return;
		}

		fireFocusCenterChanged();
	}

	private void fireFocusCenterChanged() {
		// Re-reads the center and stores it in both points, so the next poll measures from here.
		PointF focusCenter = focusSupported.getFocusCenter();
		lastMeasuredCenter.set(focusCenter);
		lastFiredCenter.set(focusCenter);
		focusSupported.onFocusCenterChanged(true);
	}

	public void handleOnEndScrolling() {
		try {
			double distance = GraphicUtils.getDistance(lastFiredCenter,
					focusSupported.getFocusCenter());

			if (distance < distanceToInvalidateFocusCenterChanged) {
				return;
			}

			focusSupported.onFocusCenterChanged(false);
		} finally {
			// In finally, so polling stops and the fired position is reset even on the early
			// return.
			handler.removeCallbacksAndMessages(null);
			lastFiredCenter.set(GraphicUtils.INVALID_POINT);
		}
	}

	public void handleOnBeginScrolling() {
		lastMeasuredCenter.set(focusSupported.getFocusCenter());
		handler.sendEmptyMessageDelayed(MSG_CHECK_MOVE, DELAY_TO_CHECK_MOVE);
	}
}

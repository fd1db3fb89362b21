package com.welsatra.camera.open.shooting.controller;

import android.view.MotionEvent;

/**
 * Lets a component claim a MotionEvent; returning false leaves it unconsumed.
 */
public interface TouchConsumable {
	/**
	 * @param event
	 * @return true if event was consumed. false means nobody consumed the event.
	 */
	boolean onConsumeTouchEvent(MotionEvent event);
}

/*
 * Exposes a FocusCtrl and receives the begin, move and end of a focus-dragging gesture.
 */
package com.welsatra.camera.open.shooting.controller;

import android.view.MotionEvent;

public interface FocusControllable {
	
	FocusCtrl getFocusCtrl();
	
	void onBeginFocusScrolling(MotionEvent event);
	
	void onFocusScrolling(MotionEvent event);
	
	void onEndFocusScrolling();

}

/*
 * Callback for camera errors: fatal exceptions, and exceptions tagged with an integer code.
 */
package com.welsatra.camera.open.shooting.controller;

public interface CameraEventListener {
	void onFatalCameraException(Exception e);
	
	void onException(int what, Exception e);
}

/*
 * Sends a stats event by category and action, optionally with a value.
 */
package com.welsatra.camera.open.common.attribute;

public interface NStatSendable {
	void sendEvent(String category, String action);

	void sendEvent(String category, String action, String value);

}

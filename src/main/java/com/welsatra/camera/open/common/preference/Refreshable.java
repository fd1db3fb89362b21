/*
 * Declares a refresh step and a broadcast step for implementers.
 */
package com.welsatra.camera.open.common.preference;

public interface Refreshable {

	/** 새로고침하기 */
	void refresh();

	/** 브로드캐스트하기 */
	void sendBroadcast();
}

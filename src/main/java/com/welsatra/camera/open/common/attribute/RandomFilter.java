/*
 * Steps to a new random filter, or back to the previous one from history.
 */
package com.welsatra.camera.open.common.attribute;

public interface RandomFilter {
	void nextRandomFilter();
	void prevHistoryFilter();
}

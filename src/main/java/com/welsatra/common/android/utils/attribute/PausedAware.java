/*
 * Exposes a boolean paused state through a single getter.
 */
package com.welsatra.common.android.utils.attribute;

public interface PausedAware {
	public boolean getPaused();
}

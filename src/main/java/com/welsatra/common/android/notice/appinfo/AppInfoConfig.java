/*
 * Holds one process-wide cache interval, defaulting to 60, behind a static getter and setter.
 */
package com.welsatra.common.android.notice.appinfo;

public class AppInfoConfig {
	private static long cacheInterval = 60;

	public static long getCacheInterval() {
		return cacheInterval;
	}

	public static void setCacheInterval(long cacheInterval) {
		AppInfoConfig.cacheInterval = cacheInterval;
	}
}

/*
 * Holds the one log tag that the database classes pass to their loggers.
 */
package com.welsatra.camera.open.common.db;

public class DBLogTag {
	public static final String TAG = "database";
}

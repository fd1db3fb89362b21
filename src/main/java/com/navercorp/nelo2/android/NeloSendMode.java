/*
 * Send modes that NeloLog stores per instance name and copies into each instance during init.
 */
package com.navercorp.nelo2.android;

public enum NeloSendMode {
	ALL,
	ONLY_WIFI_WITHOUT_FILE_SAVE,
	ONLY_WIFI_WITH_FILE_SAVE,
	SESSION_BASE
}

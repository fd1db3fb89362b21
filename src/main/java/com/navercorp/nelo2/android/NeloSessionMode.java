package com.navercorp.nelo2.android;

/**
 * Controls whether a session start log is sent and saved.
 */
public enum NeloSessionMode {
	/** Do not set. */
	NONE,

	/** Set only not Saved. */
	SEND_SESSION_WITHOUT_SAVE,

	/** Set and Saved. */
	SEND_SESSION_WITH_SAVE
}

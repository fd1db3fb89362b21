/*
 * Lists the stages of a recording; isLogging is true only for PREPARE, READY, PAUSE_REQUEST,
 * CANCEL and SAVE.
 */
package com.welsatra.camera.open.shooting.record.model;

public enum RecordStatus {
	IDLE,
	START,
	PREPARE,
	READY,
	RECODING,
	PAUSE_REQUEST,
	PAUSED,
	CANCEL,
	AUTO_SAVE,
	SAVE,
	FINISH;

	public boolean isLogging() {
		switch (this) {
		case PREPARE:
		case READY:
		case PAUSE_REQUEST:
		case CANCEL:
		case SAVE:
			return true;
		default:
			return false;
		}
	}
}

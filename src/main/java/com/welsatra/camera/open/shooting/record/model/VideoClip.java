/*
 * Enum with two constants: SELECTED and REMOVED.
 */
package com.welsatra.camera.open.shooting.record.model;

public enum VideoClip {
	SELECTED,
	REMOVED;
}

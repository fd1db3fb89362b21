/*
 * Enum with the single constant RESET_STATUS and no other state.
 */
package com.welsatra.camera.open.shooting.controller;

public enum ResetStatus {
	RESET_STATUS;
}

/*
 * Enum with one constant, ERROR, and no other members.
 */
package com.welsatra.camera.open.shooting.record.model;

public enum VideoError {

	ERROR
}

/*
 * Four error kinds: camera connection, restore, reserve and restore-listen failures.
 */
package com.welsatra.camera.open.common.constant;

public enum ErrorCode {
	CAMERA_CONNECTION_FAILED,
	RESTORE_FAILED,
	RESERVE_FAILED,
	RESTORE_LISTEN_FAILED
}

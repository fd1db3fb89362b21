/*
 * Unchecked exception for camera failures, offering a no-message and a message constructor.
 */
package com.welsatra.camera.open.shooting.exception;

public class CameraException extends RuntimeException {

    private static final long serialVersionUID = 4356032400305174904L;

    public CameraException() {
    }

    public CameraException(String detailMessage) {
        super(detailMessage);
    }
}

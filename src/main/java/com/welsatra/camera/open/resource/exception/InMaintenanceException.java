/*
 * ServerErrorException subtype that adds no fields or behavior of its own.
 */
package com.welsatra.camera.open.resource.exception;

public class InMaintenanceException extends ServerErrorException {
    private static final long serialVersionUID = -7242359930311594678L;
}

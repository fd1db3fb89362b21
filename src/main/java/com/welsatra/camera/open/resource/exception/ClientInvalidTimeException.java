/*
 * ServerErrorException subtype that adds no fields or behavior of its own.
 */
package com.welsatra.camera.open.resource.exception;

public class ClientInvalidTimeException extends ServerErrorException {
    private static final long serialVersionUID = 3905289606117915526L;
}

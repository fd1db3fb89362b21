/*
 * Checked exception signalling that no decoder exists for an image, with fixed text.
 */
package com.welsatra.toybox.decoder.exception;

public class HasNotDecoderException extends Exception {
    private static final long serialVersionUID = 15192510109L;
    
    public HasNotDecoderException() {
        super("Has not decoder for this image.");
    }
}

/*
 * Checked exception signalling that a decode was canceled, with a fixed message.
 */
package com.welsatra.toybox.decoder.exception;

public class CancelDecodingException extends Exception {
    private static final long serialVersionUID = 15192510109L;
    
    public CancelDecodingException() {
        super("Decoding canceled.");
    }
}

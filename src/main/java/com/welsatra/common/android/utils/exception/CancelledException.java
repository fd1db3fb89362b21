/*
 * Unchecked exception that signals cancellation, built bare or with a message, so callers need not
 * declare it.
 */
package com.welsatra.common.android.utils.exception;

public class CancelledException extends RuntimeException {
	/** @serial */
	private static final long serialVersionUID = -1840496048571146054L;
	
	public CancelledException() {
	}

	public CancelledException(String message) {
		super(message);
	}
}

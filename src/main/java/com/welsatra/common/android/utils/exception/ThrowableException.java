/*
 * Unchecked wrapper that lets any Throwable cause propagate without a throws clause.
 */
package com.welsatra.common.android.utils.exception;

public class ThrowableException extends RuntimeException {
	/** @serial */
	private static final long serialVersionUID = -6811373232070052165L;
	
	public ThrowableException() {
	}

	public ThrowableException(Throwable t) {
		super(t);
	}
}

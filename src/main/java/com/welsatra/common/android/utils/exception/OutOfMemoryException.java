/*
 * Unchecked exception for running out of memory, built bare, with a message, or wrapping a
 * Throwable cause so it propagates without a throws clause.
 */
package com.welsatra.common.android.utils.exception;

public class OutOfMemoryException extends RuntimeException {
	/** @serial */
	private static final long serialVersionUID = -1071885467437965091L;
	
	public OutOfMemoryException() {
	}

	public OutOfMemoryException(Throwable t) {
		super(t);
	}

	public OutOfMemoryException(String message) {
		super(message);
	}
}

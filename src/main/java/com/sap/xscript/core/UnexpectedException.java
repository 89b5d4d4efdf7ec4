/*
 * Fatal exception built from either a message or a RuntimeException cause. Each factory passes its
 * value to the constructor and sets it again through setMessage or setCause, leaving the other
 * argument null.
 */
package com.sap.xscript.core;

public class UnexpectedException extends FatalException {
	public static UnexpectedException withCause(RuntimeException cause) {
		return create(cause);
	}

	public static UnexpectedException withMessage(String message) {
		return create(message);
	}

	private static UnexpectedException create(RuntimeException cause) {
		UnexpectedException exception = new UnexpectedException(null, cause);
		exception.setCause(cause);
		return exception;
	}

	private static UnexpectedException create(String message) {
		UnexpectedException exception = new UnexpectedException(message, null);
		exception.setMessage(message);
		return exception;
	}

	protected UnexpectedException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnexpectedException() {
	}
}

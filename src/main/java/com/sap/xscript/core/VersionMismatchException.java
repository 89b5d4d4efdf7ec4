/*
 * Defines a fatal exception for mismatched versions. withMessage builds it with a null cause and
 * hands the same message both to the superclass constructor and to setMessage.
 */
package com.sap.xscript.core;

/**
 * Signals that two parts were built for different versions.
 * A kind of <code>FatalException</code>.
 */
public class VersionMismatchException extends FatalException {

	protected VersionMismatchException(String message, Throwable cause) {
		super(message, cause);
	}

	public VersionMismatchException() {
	}

	public static VersionMismatchException withMessage(String message) {
		VersionMismatchException exception = new VersionMismatchException(message, null);
		exception.setMessage(message);
		return exception;
	}

}

/*
 * An error type built on FatalException for a change to an immutable object. withMessage passes
 * the text both to the protected constructor and to setMessage; the public no-argument constructor
 * passes none.
 */
package com.sap.xscript.core;

/**
 * Signals an attempt to change an immutable object.
 * A kind of <code>FatalException</code>.
 */
public class ImmutableException extends FatalException {

	protected ImmutableException(String message, Throwable cause) {
		super(message, cause);
	}

	public ImmutableException() {
	}

	public static ImmutableException withMessage(String message) {
		ImmutableException exception = new ImmutableException(message, null);
		exception.setMessage(message);
		return exception;
	}

}

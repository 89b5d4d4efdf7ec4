/*
 * An error type built on FatalException for a result that would be infinite. withMessage hands the
 * text both to the protected constructor and to setMessage; the public no-argument constructor
 * passes no message.
 */
package com.sap.xscript.core;

/**
 * Signals an arithmetic result that would be infinite, such as integer division by zero.
 * A kind of <code>FatalException</code>.
 */
public class InfinityException extends FatalException {

	protected InfinityException(String message, Throwable cause) {
		super(message, cause);
	}

	public InfinityException() {
	}

	public static InfinityException withMessage(String message) {
		InfinityException exception = new InfinityException(message, null);
		exception.setMessage(message);
		return exception;
	}

}

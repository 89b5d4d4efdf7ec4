/*
 * Fatal exception built either bare or through withMessage, which passes the message to the
 * constructor and again to setMessage.
 */
package com.sap.xscript.core;

public class UndefinedException extends FatalException {
	public static UndefinedException withMessage(String message) {
		return create(message);
	}

	private static UndefinedException create(String message) {
		UndefinedException exception = new UndefinedException(message, null);
		exception.setMessage(message);
		return exception;
	}

	protected UndefinedException(String message, Throwable cause) {
		super(message, cause);
	}

	public UndefinedException() {
	}
}

/*
 * Exception for a cancelled request, built empty or, from subclasses and this package, with a
 * message and a cause.
 */
package com.sap.xscript.data;

public class RequestCancelledException extends DataException {

	protected RequestCancelledException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a RequestCancelledException instance.
	 */
	public RequestCancelledException() {
	}

}

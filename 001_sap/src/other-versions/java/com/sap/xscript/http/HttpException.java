/*
 * Exception for HTTP failures, such as the malformed URLs rejected by HttpAddress.parse. It is
 * created only through the public with* factories, since both constructors are hidden.
 */
package com.sap.xscript.http;

import com.sap.xscript.data.DataNetworkException;

public class HttpException extends DataNetworkException {

	protected HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	private HttpException() {
	}

	public static HttpException withCause(RuntimeException cause) {
		return newWithCause(cause);
	}

	public static HttpException withCauseAndMessage(RuntimeException cause,
			String message) {
		return newWithCauseAndMessage(message, cause);
	}

	public static HttpException withMessage(String message) {
		return newWithMessage(message);
	}

	private static HttpException newWithCause(RuntimeException cause) {
		HttpException exception = new HttpException(null, cause);

		exception.setCause(cause);
		return exception;
	}

	/**
	 * The message and cause go both to the superclass constructor and to the setters.
	 * withCauseAndMessage takes the cause first and passes its arguments here in swapped order.
	 */
	private static HttpException newWithCauseAndMessage(String message,
			RuntimeException cause) {
		HttpException exception = new HttpException(message, cause);

		exception.setMessage(message);
		exception.setCause(cause);
		return exception;
	}

	private static HttpException newWithMessage(String message) {
		HttpException exception = new HttpException(message, null);

		exception.setMessage(message);
		return exception;
	}

}

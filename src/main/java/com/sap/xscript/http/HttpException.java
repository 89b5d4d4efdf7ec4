/*
 * Network exception for HTTP failures, normally built by the static factories. Each factory passes
 * message and cause to the superclass constructor and also stores them through setCause and
 * setMessage. withMessage leaves the cause null, and withCause leaves the message null.
 */
package com.sap.xscript.http;

import com.sap.xscript.data.DataNetworkException;

public class HttpException extends DataNetworkException
{
	public static HttpException withCause(RuntimeException cause)
	{
		return _new1(cause);
	}

	public static HttpException withCauseAndMessage(RuntimeException cause, String message)
	{
		return _new2(cause, message);
	}

	public static HttpException withMessage(String message)
	{
		return _new3(message);
	}

	/**
	 * Lets subclasses pass message and cause straight to the superclass without the factory
	 * setters.
	 */
	protected HttpException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public HttpException()
	{
	}

	private static HttpException _new1(RuntimeException cause)
	{
		final HttpException x = new HttpException(null, cause);
		x.setCause(cause);
		return x;
	}

	private static HttpException _new2(RuntimeException cause, String message)
	{
		final HttpException x = new HttpException(message, cause);
		x.setCause(cause);
		x.setMessage(message);
		return x;
	}

	private static HttpException _new3(String message)
	{
		final HttpException x = new HttpException(message, null);
		x.setMessage(message);
		return x;
	}
}

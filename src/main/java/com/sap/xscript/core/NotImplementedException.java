/*
 * A FatalException subtype. throwMe creates and throws one with no message.
 */
package com.sap.xscript.core;

public class NotImplementedException extends FatalException {
	protected NotImplementedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NotImplementedException()
	{
	}

	/**
	 * Declared void but never returns normally, because it always throws.
	 */
	public static void throwMe()
	{
		throw new NotImplementedException();
	}
}

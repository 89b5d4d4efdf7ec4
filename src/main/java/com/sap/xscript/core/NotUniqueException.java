/*
 * A FatalException subtype. withMessage creates the exception with the given text, passing it both
 * to the protected constructor and to setMessage, and returns it for the caller to throw.
 */
package com.sap.xscript.core;

public class NotUniqueException extends FatalException {
	protected NotUniqueException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NotUniqueException()
	{
	}
	
	public static NotUniqueException withMessage(String message)
	{
		return create(message);
	}
	
	private static NotUniqueException create(String message)
	{
		NotUniqueException ex = new NotUniqueException(message, null);
		ex.setMessage(message);
		return ex;
	}
}

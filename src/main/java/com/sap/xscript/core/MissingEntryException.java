/*
 * A FatalException subtype. withMessage builds it through the protected constructor with no cause,
 * then also stores the same text through setMessage before returning it to the caller, who throws
 * it.
 */
package com.sap.xscript.core;

public class MissingEntryException extends FatalException {
	protected MissingEntryException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public MissingEntryException()
	{
	}
	
	public static MissingEntryException withMessage(String message)
	{
		return create(message);
	}
	
	private static MissingEntryException create(String message)
	{
		MissingEntryException ex = new MissingEntryException(message, null);
		ex.setMessage(message);
		return ex;
	}
}

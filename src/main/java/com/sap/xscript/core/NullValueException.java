/*
 * A FatalException subtype with no extra state, offering a message-and-cause constructor and a
 * no-argument one.
 */
package com.sap.xscript.core;

public class NullValueException extends FatalException {
	protected NullValueException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NullValueException()
	{
	}
}

package com.sap.xscript.compiler;

/**
 * Thrown by the Nullable helpers whenever a null value is unwrapped.
 */
class NullValueException extends FatalException {
	protected NullValueException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NullValueException()
	{
	}
}

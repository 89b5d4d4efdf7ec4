/*
 * The exception type for compiler failures. withMessage builds one with no cause and also stores
 * the message through setMessage.
 */
package com.sap.xscript.compiler;

public class CompilerException extends com.sap.xscript.core.ExceptionBase
{
	protected CompilerException(String message, Throwable innerException)
	{
		super(message, innerException);
	}

	public CompilerException()
	{
	}

	private static CompilerException create(String message)
	{
		CompilerException result_ = new CompilerException(message, null);
		result_.setMessage(message);


		return result_;
	}

	public static CompilerException withMessage(String message)
	{
		return create(message);
	}

}

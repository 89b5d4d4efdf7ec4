/*
 * An AssertException is a FatalException carrying an assertion message; withMessage builds one
 * with no cause and sets its message both through the constructor and through setMessage.
 */
package com.sap.xscript.core;

public class AssertException extends FatalException {
	protected AssertException(String message, Throwable cause){
		super(message, cause);
	}
	public AssertException(){
	}
	public static AssertException withMessage(String message){
		return create((message));
	}
	private static AssertException create(String message){
		AssertException exception = new AssertException(message, null);
		exception.setMessage(message);
		return exception;
	}
}

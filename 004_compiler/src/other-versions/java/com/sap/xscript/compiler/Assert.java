/*
 * Assertion helpers that fail by throwing: isTrue and isFalse call error when the condition does
 * not hold, and error logs to the debug console, flushes it, then throws either the cause's value
 * or a new AssertException with the message.
 */
package com.sap.xscript.compiler;

abstract class Assert {
	public static void error(String message){
		error(message, null);
	}
	public static void error(String message, RuntimeException cause){
		// Only messages containing ".xs:" are also echoed to the system console, with the cause's
		// text or an assertion note.
		if(StringFunction.includes(message, ".xs:")){
			if(cause != null)
				SystemConsole.writeLine((message + " Error: " + ErrorFunction.toString(cause)));
			else
				SystemConsole.writeLine((message + " Error: Assertion Failed"));
		}
		RuntimeException failure = (cause != null ? ErrorFunction.getValue(cause) : AssertException.withMessage(message));
		DebugConsole.error(cause != null ? "Error" : "Assertion Failed", failure, true);
		DebugConsole.flush();
		throw failure;
	}
	public static void isFalse(boolean condition, String message){
		if(condition)
			error(message);
	}
	public static void isTrue(boolean condition, String message){
		if(condition == false)
			error(message);
	}
}

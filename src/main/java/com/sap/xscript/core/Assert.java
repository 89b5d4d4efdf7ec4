/*
 * Assertion helpers: every failure is logged to DebugConsole as "Assertion Failed" and then thrown
 * as an AssertException.
 */
package com.sap.xscript.core;

public abstract class Assert {
	public static void error(String message){
		AssertException failure = AssertException.withMessage(message);
		DebugConsole.error("Assertion Failed", failure);
		throw failure;
	}
	
	public static void isFalse(boolean condition, String message) {
		if (condition) {
			error(message);
		}
	}	

	public static void isTrue(boolean condition, String message) {
		if (!condition){
			error(message);
		}
	}
}

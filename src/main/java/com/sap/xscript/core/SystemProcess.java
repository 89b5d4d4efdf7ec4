/*
 * Terminates the JVM with an exit code through System.exit.
 */
package com.sap.xscript.core;

public abstract class SystemProcess
{
	/**
	 * Ends the program with the given exit code.
	 */
	public static void exit(int code)
	{
		System.exit(code);
	}
}

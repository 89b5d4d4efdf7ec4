/*
 * Makes a new LogToConsole on every call; loggers are not cached or shared.
 */
package com.sap.xscript.core;

public abstract class LoggerFactory
{
	/**
	 * A logger that writes to DebugConsole, its messages prefixed with the last dotted part of
	 * name.
	 */
	public static Logger getLogger(String name)
	{
		return new LogToConsole(name);
	}
}

package com.sap.xscript.core;

/**
 * This class can be used to log messages.
 */
public abstract class Logger
{
	public Logger()
	{
	}
	
	/**
	 * Output a debug message.
	 */
	public void debug(String msg)
	{
		// The shorter overloads all end in this abstract form, which is the one to override.
		debug(msg, null, false);
	}
	
	/**
	 * Output a debug message including an exception.
	 */
	public void debug(String msg, RuntimeException error)
	{
		debug(msg, error, false);
	}
	
	/**
	 * Output a debug message, optionally including the stack.
	 */
	public abstract void debug(String msg, RuntimeException error, boolean detailed);
	
	/**
	 * Return true if debug output is enabled.
	 */
	public abstract boolean isDebugEnabled();

	/**
	 * Return true if error output is enabled.
	 */
	public abstract boolean isErrorEnabled();

	/**
	 * Return true if info output is enabled
	 */
	public abstract boolean isInfoEnabled();

	/**
	 * Return true if trace output is enabled
	 */
	public abstract boolean isTraceEnabled();
	
	/**
	 * Return true if warn output is enabled
	 */
	public abstract boolean isWarnEnabled();
	
	/**
	 * Output an error message.
	 */
	public void error(String msg)
	{
		error(msg, null, false);
	}
	
	/**
	 * Output an error message including an exception.
	 */
	public void error(String msg, RuntimeException error)
	{
		error(msg, error, false);
	}

	/**
	 * Output an error message, optionally including the stack
	 */
	public abstract void error(String msg, RuntimeException error, boolean detailed);
	
	/**
	 * Output a message at a level: 1 error, 2 warn, 3 info, 4 debug, 5 trace (as
	 * DataService.LOG_LEVEL_*). Other levels output nothing.
	 */
	public void log(int level, String msg)
	{
		switch (level)
		{
			case 1: error(msg); break;
			case 2: warn(msg); break;
			case 3: info(msg); break;
			case 4: debug(msg); break;
			case 5: trace(msg); break;
			default: break;
		}
	}

	/**
	 * Return the name of this logger object.
	 */
	public abstract String getName();

	/**
	 * Output an info message.
	 */
	public void info(String msg)
	{
		info(msg, null, false);
	}
	
	/**
	 * Output an info message, including an exception.
	 */
	public void info(String msg, RuntimeException error)
	{
		info(msg, error, false);
	}

	/**
	 * Output an info message, optionally including the stack.
	 */
	public abstract void info(String msg, RuntimeException error, boolean detailed);
	
	/**
	 * Output an trace message, useful for print debugging.
	 */
	public void trace(String msg)
	{
		trace(msg, null, false);
	}
	
	/**
	 * Output an trace message, including an exception, useful for print debugging.
	 */
	public void trace(String msg, RuntimeException error)
	{
		trace(msg, error, false);
	}
	
	/**
	 * Output an trace message, optionally including the stack, useful for print debugging.
	 */
	public abstract void trace(String msg, RuntimeException error, boolean detailed);
	
	/**
	 * Output a warning message.
	 */
	public void warn(String text)
	{
		// Passes false as the third argument, which LogToConsole treats as its detailed flag.
		warn(text, null, false);
	}
	
	/**
	 * Output a warning message including an exception.
	 */
	public void warn(String text, RuntimeException error)
	{
		warn(text, error, false);
	}

	/**
	 * Output a warning message.
	 */
	public abstract void warn(String text, RuntimeException error, boolean trace);
}

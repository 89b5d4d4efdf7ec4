/*
 * Blocks the calling thread for whole seconds and rethrows an interruption as an unchecked
 * exception.
 */
package com.sap.xscript.core;

public abstract class ThreadSleep
{
	public static void forSeconds(long seconds)
	{
		try
		{
			Thread.sleep(seconds * 1000L);
		}
		catch (InterruptedException ex)
		{
			throw UnexpectedException.withCause(new RuntimeException(ex));
		}
	}
}

/*
 * Wraps the JVM clocks: a monotonic microsecond counter for measuring intervals and wall-clock
 * milliseconds for timestamps.
 */
package com.sap.xscript.core;

public abstract class SystemClock
{
	/**
	 * Microseconds from a fixed, arbitrary origin; only differences between calls are meaningful.
	 */
	public static long microTime()
	{
		return System.nanoTime() / 1000L;
	}

	/**
	 * Milliseconds since 1970-01-01T00:00:00Z.
	 */
	public static long milliTime()
	{
		return System.currentTimeMillis();
	}
}

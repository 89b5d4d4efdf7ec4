/*
 * Starts work on a fresh thread; the caller neither waits for it nor gets a handle to it.
 */
package com.sap.xscript.core;

public abstract class ThreadStart
{
	/**
	 * Runs runnable in a new daemon thread, so it does not keep the program alive.
	 */
	public static void inBackground(Runnable runnable)
	{
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}
}

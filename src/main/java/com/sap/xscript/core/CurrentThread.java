/*
 * Reports the calling thread's name. isMain compares only that name, so any thread renamed "main"
 * also counts.
 */
package com.sap.xscript.core;

public abstract class CurrentThread
{
	public static String getName()
	{
		return Thread.currentThread().getName();
	}

	/**
	 * True in the thread the JVM started the program in (named "main"). Offline sync refuses to
	 * block that thread unless OfflineInternal.enableMainThreadSync was called.
	 */
	public static boolean isMain()
	{
		return Thread.currentThread().getName().equals("main");
	}
}

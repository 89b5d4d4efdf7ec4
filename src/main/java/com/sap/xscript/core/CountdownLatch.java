/*
 * Wraps java.util.concurrent.CountDownLatch so that waiting throws no checked exception; an
 * interrupt becomes an unchecked error naming the latch.
 */
package com.sap.xscript.core;

import java.util.concurrent.CountDownLatch;

/**
 * Lets threads wait until countdown was called count times.
 */
public class CountdownLatch
{
	private final CountDownLatch latch;
	private final String name;

	public CountdownLatch(int count)
	{
		this(count, "CountdownLatch");
	}

	public CountdownLatch(int count, String name)
	{
		this.latch = new CountDownLatch(count);
		this.name = name;
	}

	public boolean await()
	{
		try
		{
			// This returns at once when the count is already zero. Calls to countdown past zero
			// have no effect.
			latch.await();
			return true;
		}
		catch (InterruptedException ex)
		{
			throw UnexpectedException.withCause(new RuntimeException(CharBuffer.join2("Interrupted while waiting for ", name), ex));
		}
	}

	public void countdown()
	{
		latch.countDown();
	}
}

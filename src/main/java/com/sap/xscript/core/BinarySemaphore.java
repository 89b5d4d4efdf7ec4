/*
 * Guards one permit with the object's own monitor. acquire and tryAcquire wait on the monitor
 * while available is false, and release sets it true and wakes every waiter. Any thread may
 * release, not only the one that acquired. An interrupt while waiting becomes an unchecked error
 * naming the semaphore.
 */
package com.sap.xscript.core;

/**
 * A semaphore with one permit, available at first; release when it is already available keeps
 * one permit.
 */
public class BinarySemaphore
{
	private final String name;
	private boolean available = true;

	public BinarySemaphore(String name)
	{
		this.name = name;
	}

	/**
	 * Waits until the permit is available, then takes it.
	 */
	public synchronized void acquire()
	{
		// This loops instead of checking once, because notifyAll wakes every waiter and only the
		// first one to run gets the permit.
		while (!available)
		{
			try
			{
				wait();
			}
			catch (InterruptedException ex)
			{
				throw UnexpectedException.withCause(new RuntimeException(CharBuffer.join2("Interrupted while waiting for ", name), ex));
			}
		}
		available = false;
	}

	public synchronized void release()
	{
		available = true;
		notifyAll();
	}

	/**
	 * Waits at most milliseconds for the permit; true when it was taken.
	 */
	public synchronized boolean tryAcquire(int milliseconds)
	{
		long end = System.currentTimeMillis() + milliseconds;
		while (!available)
		{
			// The remaining time is recomputed after each wake-up, so tryAcquire(100) woken after
			// 40 ms waits at most 60 ms more. A zero or negative wait fails at once unless the
			// permit is free.
			long remaining = end - System.currentTimeMillis();
			if (remaining <= 0)
				return false;
			try
			{
				wait(remaining);
			}
			catch (InterruptedException ex)
			{
				throw UnexpectedException.withCause(new RuntimeException(CharBuffer.join2("Interrupted while waiting for ", name), ex));
			}
		}
		available = false;
		return true;
	}
}

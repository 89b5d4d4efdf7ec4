/*
 * Wraps a ReentrantReadWriteLock. readLock and writeLock run an action and release the lock in
 * finally, even when the action throws. beginRead and endRead must be paired by the caller on the
 * same thread.
 */
package com.sap.xscript.core;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Many readers or one writer at a time.
 */
public class ReadWriteMutex
{
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public ReadWriteMutex()
	{
	}

	public void beginRead()
	{
		lock.readLock().lock();
	}

	public void endRead()
	{
		lock.readLock().unlock();
	}

	/**
	 * Runs action while holding the read lock.
	 */
	public void readLock(Action0 action)
	{
		beginRead();
		try
		{
			action.call();
		}
		finally
		{
			endRead();
		}
	}

	/**
	 * Runs action while holding the write lock.
	 */
	public void writeLock(Action0 action)
	{
		// A thread that already holds the read lock blocks forever here, because a read lock
		// cannot be upgraded to a write lock.
		lock.writeLock().lock();
		try
		{
			action.call();
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}
}

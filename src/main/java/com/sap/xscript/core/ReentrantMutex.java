/*
 * Exposes a ReentrantLock as lock and unlock. unlock from a thread that does not hold the lock
 * throws IllegalMonitorStateException.
 */
package com.sap.xscript.core;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock that the holding thread may take again; each lock needs its unlock.
 */
public class ReentrantMutex
{
	/**
	 * ConditionVariable makes its conditions from this lock.
	 */
	final ReentrantLock mutex = new ReentrantLock();

	public ReentrantMutex()
	{
	}

	public void lock()
	{
		mutex.lock();
	}

	public void unlock()
	{
		mutex.unlock();
	}
}

/*
 * A changeable int with plain get and set, starting at 0.
 */
package com.sap.xscript.core;

/**
 * A mutable int count, e.g. one per thread in a ThreadLocal.
 */
public class IntCounter
{
	private int count = 0;

	public IntCounter()
	{
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int value)
	{
		count = value;
	}
}

/*
 * Fixed-length int storage whose size is set at construction; get and set throw
 * ArrayIndexOutOfBoundsException outside 0 .. length-1.
 */
package com.sap.xscript.core;

/**
 * A fixed-length array of int, zero-filled at first.
 */
public class IntArray
{
	/**
	 * With length 0 no index is valid, so this shared instance never holds data.
	 */
	public static final IntArray empty = new IntArray(0);

	private final int[] values;

	public IntArray(int length)
	{
		values = new int[length];
	}

	public int get(int index)
	{
		return values[index];
	}

	public int length()
	{
		return values.length;
	}

	public void set(int index, int value)
	{
		values[index] = value;
	}
}

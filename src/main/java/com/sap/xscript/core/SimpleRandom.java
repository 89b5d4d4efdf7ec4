/*
 * Generates repeatable pseudo-random ints from a 48-bit state that setSeed sets and nextInt
 * advances.
 */
package com.sap.xscript.core;

/**
 * A small linear congruential generator (the constants of java.util.Random): the same seed always
 * gives the same sequence, on every platform.
 */
public class SimpleRandom
{
	private long state = 0L;

	public SimpleRandom()
	{
	}

	/**
	 * A number in 0 .. 2^31-1.
	 */
	public int nextInt()
	{
		state = (state * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
		// This takes the top 31 of the 48 bits, so the result is never negative. With no seed set,
		// the first call gives 11 >>> 17 = 0.
		return (int) (state >>> 17);
	}

	public void setSeed(int seed)
	{
		state = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
	}
}

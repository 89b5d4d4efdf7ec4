/*
 * Holds one int per id, all -1 until set maps an id to an index. Nothing checks those indexes
 * against sparseLength.
 */
package com.sap.xscript.core;

/**
 * Maps ids 0 .. fullLength-1 to the indexes 0 .. sparseLength-1 of a sparse array; unmapped ids
 * give -1.
 */
public class SparseIndexMap
{
	private final int sparseLength;
	private final int[] indexes;

	public SparseIndexMap(int sparseLength, int fullLength)
	{
		this.sparseLength = sparseLength;
		this.indexes = new int[fullLength];
		java.util.Arrays.fill(this.indexes, -1);
	}

	/**
	 * The sparse index of id, or -1 if id is unmapped or out of range.
	 */
	public int get(int id)
	{
		return id >= 0 && id < indexes.length ? indexes[id] : -1;
	}

	public int getSparseLength()
	{
		return sparseLength;
	}

	public void set(int id, int index)
	{
		// Unlike get, an id out of range throws ArrayIndexOutOfBoundsException.
		indexes[id] = index;
	}
}

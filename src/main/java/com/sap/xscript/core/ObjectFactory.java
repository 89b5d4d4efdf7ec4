/*
 * Subclasses implement create. Those that can use a SparseIndexMap override createWithSparseArray;
 * the rest fall back to create.
 */
package com.sap.xscript.core;

/**
 * Creates instances of one class (e.g. a proxy class for an entity type).
 */
public abstract class ObjectFactory
{
	public ObjectFactory()
	{
	}

	public abstract Object create();

	/**
	 * For factories that do not override it, the index map is not used and create is called.
	 */
	public Object createWithSparseArray(SparseIndexMap indexMap)
	{
		return create();
	}
}

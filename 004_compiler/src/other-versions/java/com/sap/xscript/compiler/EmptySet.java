/*
 * Gives an empty untyped set that rejects changes. add, clear and delete throw ImmutableException,
 * and isMutable returns false; every other operation comes from UntypedSet.
 */
package com.sap.xscript.compiler;

class EmptySet extends UntypedSet
{

/* Constructors */
	public EmptySet()
	{
		super(0);
	}

/* Methods */
	@Override
	public void add(Object value)
	{
		Ignore.valueOf_any(value);
		throw new ImmutableException();
	}

	@Override
	public void clear()
	{
		throw new ImmutableException();
	}

	@Override
	public boolean delete(Object value)
	{
		Ignore.valueOf_any(value);
		throw new ImmutableException();
	}

	@Override
	public boolean isMutable()
	{
		return false;
	}

}

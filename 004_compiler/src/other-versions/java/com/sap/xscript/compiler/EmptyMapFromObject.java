/*
 * Gives an object-keyed map with no entries that rejects changes. clear, delete and set throw
 * ImmutableException, and isMutable returns false. Reads fall through to MapFromObject, which
 * works on its empty HashMap.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.ImmutableException;
import com.sap.xscript.core.Ignore;

class EmptyMapFromObject extends MapFromObject
{

/* Constructors */
	public EmptyMapFromObject()
	{
		super(0);
	}

/* Methods */
	@Override
	public void clear()
	{
		throw new ImmutableException();
	}

	@Override
	public boolean delete(Object key)
	{
		Ignore.valueOf_any(key);
		throw new ImmutableException();
	}

	@Override
	public boolean isMutable()
	{
		return false;
	}

	@Override
	public void set(Object key, Object value)
	{
		Ignore.valueOf_any(key);
		Ignore.valueOf_any(value);
		throw new ImmutableException();
	}

}

/*
 * Gives a string-keyed map with no entries that rejects writes. clear, deleteWithString and
 * setWithString throw ImmutableException, and isMutable is false. MapFromString's Object-keyed set
 * delegates to setWithString, so it throws too.
 */
package com.sap.xscript.core;

public class EmptyMapFromString extends MapFromString
/* Fields */
{
	/**
	 * This is a shared instance, but the constructor is public as well, so separate empty
	 * instances can still be created.
	 */
	public static final EmptyMapFromString singleton = new EmptyMapFromString();

/* Constructors */
	public EmptyMapFromString()
	{
		super(0);
	}

/* Methods */
	@Override
	public void clear()
	{
		throw new ImmutableException();
	}

	/**
	 * The inherited remove(Object) routes here, so it throws as well.
	 */
	@Override
	public boolean deleteWithString(String key)
	{
		Ignore.valueOf_string(key);
		throw new ImmutableException();
	}

	@Override
	public boolean isMutable()
	{
		return false;
	}

	@Override
	public void setWithString(String key, Object value)
	{
		Ignore.valueOf_string(key);
		Ignore.valueOf_any(value);
		throw new ImmutableException();
	}

}

/*
 * Provides a shared list with zero capacity that refuses every change. Each overridden mutator,
 * from add through use, throws ImmutableException, and isMutable reports false. The
 * Ignore.valueOf_* calls only mark parameters that are never used before the throw.
 */
package com.sap.xscript.compiler;

class EmptyList extends UntypedList
/* Fields */
{
	/**
	 * All callers share this one instance, and the private constructor keeps others from being
	 * created.
	 */
	public static final EmptyList singleton = new EmptyList();

/* Constructors */
	private EmptyList()
	{
		// A capacity of zero reserves no storage, since nothing can ever be added.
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
	public void insertAll(int index, UntypedList items)
	{
		Ignore.valueOf_int(index);
		Ignore.valueOf_any(items);
		throw new ImmutableException();
	}

	@Override
	public void insertAt(int index, Object value)
	{
		Ignore.valueOf_int(index);
		Ignore.valueOf_any(value);
		throw new ImmutableException();
	}

	@Override
	public boolean isMutable()
	{
		return false;
	}

	@Override
	public void removeAt(int index)
	{
		Ignore.valueOf_int(index);
		throw new ImmutableException();
	}

	@Override
	public void removeRange(int start, int end)
	{
		Ignore.valueOf_int(start);
		Ignore.valueOf_int(end);
		throw new ImmutableException();
	}

	@Override
	public void reserve(int capacity)
	{
		// Reserving capacity counts as a change as well, so it throws.
		Ignore.valueOf_int(capacity);
		throw new ImmutableException();
	}

	@Override
	public void set(int index, Object value)
	{
		Ignore.valueOf_int(index);
		Ignore.valueOf_any(value);
		throw new ImmutableException();
	}

	@Override
	public void use(Comparer comparer, Equality equality)
	{
		Ignore.valueOf_any(comparer);
		Ignore.valueOf_any(equality);
		throw new ImmutableException();
	}

}

/*
 * Typed list of KeywordMap_Entry built on ListBase. Each method forwards to the untyped list from
 * getUntypedList, and read results are cast back through Any_as_compiler_KeywordMap_Entry.cast.
 * copy, slice and the static of build fresh lists. share builds a list that is tied to another
 * list through shareWith.
 */
package com.sap.xscript.compiler;

// List of Entry
class KeywordMap_EntryList extends com.sap.xscript.data.ListBase
{
	public KeywordMap_EntryList()
	{
		this(4);
	}

	public KeywordMap_EntryList(int minSize)
	{
		super(minSize);
	}

	public final void add(final KeywordMap_Entry item)
	{
		getUntypedList().add(item);
	}

	public final void addAll(final KeywordMap_EntryList items)
	{
		getUntypedList().addAll(items.getUntypedList());
	}

	public final KeywordMap_EntryList addThis(final KeywordMap_Entry item)
	{
		this.add(item);
		return this;
	}

	public final KeywordMap_EntryList copy()
	{
		// slice(0) runs its end up to Integer.MAX_VALUE, so the copy spans the whole list.
		return slice(0);
	}

	public final KeywordMap_Entry first()
	{
		return Any_as_compiler_KeywordMap_Entry.cast(getUntypedList().first());
	}

	public final KeywordMap_Entry get(final int index)
	{
		return Any_as_compiler_KeywordMap_Entry.cast(getUntypedList().get(index));
	}

	public final boolean includes(final KeywordMap_Entry value)
	{
		return indexOf(value) != -1;
	}

	public final int indexOf(final KeywordMap_Entry value)
	{
		return indexOf(value, 0);
	}

	public final int indexOf(final KeywordMap_Entry value, final int start)
	{
		return getUntypedList().indexOf(value, start);
	}

	public final void insertAll(final int index, final KeywordMap_EntryList items)
	{
		getUntypedList().insertAll(index, items.getUntypedList());
	}

	public final void insertAt(final int index, final KeywordMap_Entry item)
	{
		getUntypedList().insertAt(index, item);
	}

	public final KeywordMap_Entry last()
	{
		return Any_as_compiler_KeywordMap_Entry.cast(getUntypedList().last());
	}

	public final int lastIndexOf(final KeywordMap_Entry value)
	{
		// Passes Integer.MAX_VALUE as the start position, the same upper bound that slice uses for
		// an open end.
		return lastIndexOf(value, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(final KeywordMap_Entry value, final int start)
	{
		return getUntypedList().lastIndexOf(value, start);
	}

	public static KeywordMap_EntryList of(final KeywordMap_Entry... items)
	{
		// The capacity equals the argument count, and items are added in argument order, so of(a,
		// b) yields [a, b].
		KeywordMap_EntryList list = new KeywordMap_EntryList(items.length);

		for (KeywordMap_Entry item: items)
			list.add(item);
			
		return list;
	}

	public final void set(final int index, final KeywordMap_Entry item)
	{
		getUntypedList().set(index, item);
	}

	public static KeywordMap_EntryList share(final com.sap.xscript.data.ListBase items)
	{
		final com.sap.xscript.core.UntypedList originalItems = items.getUntypedList();
		final int count = originalItems.length();
		KeywordMap_EntryList result = new KeywordMap_EntryList(count);

		// mustCopy records whether any item failed the instanceof check. For example, three items
		// with one non-entry leave result holding two entries and mustCopy true, and that flag is
		// then passed to shareWith.
		boolean mustCopy = false;
		for (int i = 0; i < count; ++i)
		{
			Object item = originalItems.get(i);
			if (item instanceof KeywordMap_Entry)
				result.add((KeywordMap_Entry)item);
			else
				mustCopy = true;
		}

		result.shareWith(items, mustCopy);
		return result;
	}

	public final KeywordMap_Entry single()
	{
		return Any_as_compiler_KeywordMap_Entry.cast(getUntypedList().single());
	}

	public final KeywordMap_EntryList slice(final int start)
	{
		return slice(start, Integer.MAX_VALUE);
	}

	public final KeywordMap_EntryList slice(final int start, final int end)
	{
		com.sap.xscript.core.UntypedList originalItems = getUntypedList();
		// start and end go through startRange and endRange before use, and the result's capacity
		// is the difference of the two adjusted values.
		int newStart = originalItems.startRange(start);
		int newEnd = originalItems.endRange(end);

		KeywordMap_EntryList result = new KeywordMap_EntryList(newEnd - newStart);
		result.getUntypedList().addRange(originalItems, newStart, newEnd);

		return result;
	}

	/**
	 * Shared instance whose constructor passes Integer.MIN_VALUE to ListBase in place of a real
	 * size.
	 */
	public static final KeywordMap_EntryList empty = new KeywordMap_EntryList(Integer.MIN_VALUE);
}

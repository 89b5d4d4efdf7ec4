/*
 * Keeps BigInteger values in the untyped list that ListBase holds. Each item is wrapped in an
 * IntegerValue when it goes in and unwrapped when it comes out, so indexOf and includes compare
 * wrapped values. copy goes through slice, which turns its bounds into indices with the untyped
 * list's range helpers, and sorted sorts a copy so that this list keeps its order.
 */
package com.sap.xscript.compiler;

import java.math.BigInteger;

class IntegerList extends ListBase
{
	public IntegerList()
	{
		this(4);
	}

	public IntegerList(int capacity)
	{
		super(capacity);
	}

	public final void add(BigInteger item)
	{
		getUntypedList().add(IntegerValue.of(item));
	}

	public final void addAll(IntegerList list)
	{
		getUntypedList().addAll(list.getUntypedList());
	}

	public final IntegerList addThis(BigInteger item)
	{
		add(item);
		return this;
	}

	public final IntegerList copy()
	{
		return slice(0);
	}

	public final BigInteger first()
	{
		return IntegerValue.unwrap(getUntypedList().first());
	}

	public final BigInteger get(int index)
	{
		return IntegerValue.unwrap(getUntypedList().get(index));
	}

	public final boolean includes(BigInteger item)
	{
		return indexOf(item) != -1;
	}

	public final int indexOf(BigInteger item)
	{
		return indexOf(item, 0);
	}

	public final int indexOf(BigInteger item, int start)
	{
		return getUntypedList().indexOf(IntegerValue.of(item), start);
	}

	public final void insertAll(int index, IntegerList list)
	{
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, BigInteger item)
	{
		getUntypedList().insertAt(index, IntegerValue.of(item));
	}

	public final BigInteger last()
	{
		return IntegerValue.unwrap(getUntypedList().last());
	}

	public final int lastIndexOf(BigInteger item)
	{
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(BigInteger item, int start)
	{
		return getUntypedList().lastIndexOf(IntegerValue.of(item), start);
	}

	public static IntegerList of(BigInteger... items)
	{
		// The new list is sized to the number of arguments, and each argument is wrapped through
		// add.
		final IntegerList rest_items = new IntegerList(items.length);
		for (BigInteger items_item : items)
		{
			rest_items.add(items_item);
		}
		return rest_items;
	}

	public static final IntegerList empty = new IntegerList(Integer.MIN_VALUE);

	public final void set(int index, BigInteger item)
	{
		getUntypedList().set(index, IntegerValue.of(item));
	}

	/**
	 * Items that are IntegerValue are copied in order and any other item is left out, which sets
	 * replace; shareWith then gets the source list and that flag.
	 */
	public static IntegerList share(ListBase list)
	{
		UntypedList items = list.getUntypedList();
		final int n = items.length();
		IntegerList result = new IntegerList(n);

		boolean replace = false;
		for (int i = 0; i < n; i++)
		{
			Object item = items.get(i);
			if (item instanceof IntegerValue)
			{
				BigInteger typedItem = IntegerValue.unwrap(item);
				result.add(typedItem);
			}
			else
			{
				replace = true;
			}
		}

		result.shareWith(list, replace);
		return result;
	}

	public final BigInteger single()
	{
		return IntegerValue.unwrap(getUntypedList().single());
	}

	public final IntegerList slice(int start)
	{
		// Integer.MAX_VALUE is passed as the end, so the slice runs as far as endRange allows.
		return slice(start, Integer.MAX_VALUE);
	}

	public final IntegerList slice(int start, int end)
	{
		UntypedList list = getUntypedList();
		// Raw bounds are turned into indices first, and their difference sets the capacity of the
		// result.
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		IntegerList result = new IntegerList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}

	public IntegerList sorted()
	{
		// The sort runs on a copy, so this list is left unchanged.
		IntegerList result = copy();
		result.sort();
		return result;
	}
}

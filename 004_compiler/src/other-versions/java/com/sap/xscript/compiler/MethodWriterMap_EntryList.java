/*
 * A typed list of MethodWriterMap_Entry items built on the untyped list that ListBase holds. Each
 * member forwards to getUntypedList(), and the methods that read an item (first, get, last,
 * single) pass the result through Any_as_compiler_MethodWriterMap_Entry.cast. copy and the slice
 * overloads build a new list sized to the resolved range and add that range into it. share keeps
 * only the entries from another list's items and then calls shareWith, passing a flag that says
 * whether any items were dropped.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.data.ListBase;
import com.sap.xscript.core.UntypedList;

class MethodWriterMap_EntryList extends ListBase {

	public MethodWriterMap_EntryList()
	{
		// The no-argument form starts with a capacity of 4.
		this(4);
	}
	
	public MethodWriterMap_EntryList(int capacity)
	{
		super(capacity);
	}
	
	/**
	 * A single static instance, created with Integer.MIN_VALUE as its capacity argument.
	 */
	public static final MethodWriterMap_EntryList empty = new MethodWriterMap_EntryList(Integer.MIN_VALUE);
	
	public final void add(MethodWriterMap_Entry item)
	{
		getUntypedList().add(item);
	}
	
	public final void addAll(MethodWriterMap_EntryList list)
	{
		getUntypedList().addAll(list.getUntypedList());
	}
	
	public final MethodWriterMap_EntryList addThis(MethodWriterMap_Entry item)
	{
		add(item);
		return this;
	}
	
	public final MethodWriterMap_EntryList copy()
	{
		// slice(0) passes Integer.MAX_VALUE as the end, so the copy covers whatever range endRange
		// resolves for that end.
		return slice(0);
	}
	
	public final MethodWriterMap_Entry first()
	{
		return Any_as_compiler_MethodWriterMap_Entry.cast(getUntypedList().first());
	}
	
	public final MethodWriterMap_Entry get(int index)
	{
		return Any_as_compiler_MethodWriterMap_Entry.cast(getUntypedList().get(index));
	}
	
	public final boolean includes(MethodWriterMap_Entry item)
	{
		// indexOf signals "not found" with -1, so any index of 0 or above counts as present.
		return indexOf(item) != -1;
	}
	
	public final int indexOf(MethodWriterMap_Entry item)
	{
		return indexOf(item, 0);
	}
	
	public final int indexOf(MethodWriterMap_Entry item, int start)
	{
		return getUntypedList().indexOf(item, start);
	}
	
	public final void insertAll(int index, MethodWriterMap_EntryList list)
	{
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public final void insertAt(int index, MethodWriterMap_Entry item)
	{
		getUntypedList().insertAt(index, item);
	}
	
	public final MethodWriterMap_Entry last()
	{
		return Any_as_compiler_MethodWriterMap_Entry.cast(getUntypedList().last());
	}
	
	public final int lastIndexOf(MethodWriterMap_Entry item)
	{
		// Passes Integer.MAX_VALUE as the start, so the backward search begins wherever the
		// untyped list resolves that start.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}
	
	public final int lastIndexOf(MethodWriterMap_Entry item, int start)
	{
		return getUntypedList().lastIndexOf(item, start);
	}
	
	public static MethodWriterMap_EntryList of(MethodWriterMap_Entry... items)
	{
		// The list is sized to the number of arguments and filled in argument order, so of(a, b)
		// yields [a, b].
		MethodWriterMap_EntryList result = new MethodWriterMap_EntryList(items.length);
		for (MethodWriterMap_Entry item : items)
			result.add(item);
		return result;
	}
	
	public final void set(int index, MethodWriterMap_Entry item)
	{
		getUntypedList().set(index, item);
	}
	
	public static MethodWriterMap_EntryList share(ListBase list)
	{
		UntypedList items = list.getUntypedList();
		int n = items.length();
		MethodWriterMap_EntryList result = new MethodWriterMap_EntryList(n);
		// This flag becomes true as soon as the source holds a non-entry item. For example, source
		// [e1, "x", e2] gives the result [e1, e2] with the flag set to true.
		boolean stableCast = false;
		for (int i = 0; i < n; i += 1)
		{
			Object item = items.get(i);
			if (item instanceof MethodWriterMap_Entry)
			{
				MethodWriterMap_Entry entry = (MethodWriterMap_Entry)item;
				result.add(entry);
			}
			else
				stableCast = true;
		}
		// shareWith runs only after the filtered items have been added, and it receives the
		// original list and the flag.
		result.shareWith(list, stableCast);
		return result;
	}
	
	public final MethodWriterMap_Entry single()
	{
		return Any_as_compiler_MethodWriterMap_Entry.cast(getUntypedList().single());
	}
	
	public final MethodWriterMap_EntryList slice(int start)
	{
		return slice(start, Integer.MAX_VALUE);
	}
	
	public final MethodWriterMap_EntryList slice(int start, int end)
	{
		UntypedList list = getUntypedList();
		// Both bounds are resolved by the untyped list before sizing. If they resolve to 1 and 3,
		// the result has capacity 2 and holds the items at indexes 1 and 2.
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		MethodWriterMap_EntryList result = new MethodWriterMap_EntryList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}
}

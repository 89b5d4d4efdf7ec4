/*
 * Typed list of short values built on the untyped list kept by ListBase. Each write wraps the
 * primitive in a ShortValue, and first, get, last and single unwrap it with ShortValue.unwrap, so
 * every stored item must be a ShortValue. Copies, slices, filtering and sorting return new
 * ShortList instances. share and from build a ShortList out of another list. Iteration and
 * toGeneric go through a GenericList.OfShort view, and toDynamic presents the list as a data value
 * list tagged with the short type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ShortList
	extends ListBase
	implements Iterable<Short>
{

	public ShortList()
	{
		this(4);
	}
	public ShortList(int capacity)
	{
		super(capacity);
	}

	public final void add(short item)
	{
		(this.getUntypedList()).add(ShortValue.of(item));
	}
	/**
	 * Appends the other list's untyped items as they are, so nothing is wrapped again.
	 */
	public final void addAll(ShortList list)
	{
		(this.getUntypedList()).addAll(list.getUntypedList());
	}
	public final ShortList addThis(short item)
	{
		this.add(item);
		return this;
	}
	public final ShortList copy()
	{
		// A copy is a slice from index 0 with no caller-given end, built into a new list.
		return this.slice(0);
	}
	public final ShortList filter(Function1<Short, Boolean> predicate)
	{
		// The number of matches is not known in advance, so the presize is capped at four; an
		// empty source gives capacity 0.
		ShortList result = new ShortList(Math.min(this.length(), 4));
		for (Short item : this)
		{
			// The predicate returns a boxed Boolean, so a null result throws when it is unboxed
			// here.
			if (predicate.call(item)) result.add(item);
		}
		return result;
	}
	public final short first()
	{
		return ShortValue.unwrap((this.getUntypedList()).first());
	}
	public static ShortList from(List<Short> list)
	{
		return ShortList.share((new GenericList.OfShort(list)).toAnyList());
	}
	public final short get(int index)
	{
		return ShortValue.unwrap((this.getUntypedList()).get(index));
	}
	public final boolean includes(short item)
	{
		// Found means the forward search from index 0 returned anything other than -1.
		return this.indexOf(item) != -1;
	}
	public final int indexOf(short item)
	{
		return this.indexOf(item, 0);
	}
	public final int indexOf(short item, int start)
	{
		return (this.getUntypedList()).indexOf(ShortValue.of(item), start);
	}
	public final void insertAll(int index, ShortList list)
	{
		(this.getUntypedList()).insertAll(index, list.getUntypedList());
	}
	public final void insertAt(int index, short item)
	{
		(this.getUntypedList()).insertAt(index, ShortValue.of(item));
	}
	public Iterator<Short> iterator()
	{
		return this.toGeneric().iterator();
	}
	public final short last()
	{
		return ShortValue.unwrap((this.getUntypedList()).last());
	}
	public final int lastIndexOf(short item)
	{
		// Integer.MAX_VALUE is passed as the start so callers need not know the length.
		return this.lastIndexOf(item, Integer.MAX_VALUE);
	}
	public final int lastIndexOf(short item, int start)
	{
		return (this.getUntypedList()).lastIndexOf(ShortValue.of(item), start);
	}
	public static ShortList of(short... items)
	{
		ShortList rest_items = new ShortList(items.length);
		final short[] items_array = items;
		for (short items_item : items_array)
		{
			rest_items.add(items_item);
		}
		return rest_items;
	}
	public final void set(int index, short item)
	{
		(this.getUntypedList()).set(index, ShortValue.of(item));
	}
	public static ShortList share(ListBase list)
	{
		UntypedList items = list.getUntypedList();
		int n = items.length();
		ShortList result = new ShortList(n);
		// Set when any source item is not a ShortValue; such items are left out of the result.
		// Example: a source holding ShortValue 1 and a string gives the result [1] with replace
		// true, and the flag is passed to shareWith along with the source list.
		boolean replace = false;
		for (int i = 0; i < n; i ++)
		{
			Object item = items.get(i);
			if (item instanceof ShortValue)
			{
				short shortItem = ShortValue.unwrap(item);
				result.add(shortItem);
			}
			else
			{
				replace = true;
			}
		}
		result.shareWith(list, replace);
		return result;
	}
	public final short single()
	{
		return ShortValue.unwrap((this.getUntypedList()).single());
	}
	public final ShortList slice(int start)
	{
		return this.slice(start, Integer.MAX_VALUE);
	}
	public final ShortList slice(int start, int end)
	{
		UntypedList list = this.getUntypedList();
		// Both bounds go through startRange and endRange before the subtraction, and the
		// difference presizes the result.
		int startIndex = list.startRange(start);
		int endIndex = list.endRange(end);
		ShortList result = new ShortList(endIndex - startIndex);
		result.getUntypedList().addRange(list, startIndex, endIndex);
		return result;
	}
	public ShortList sorted()
	{
		// Sorting a fresh copy leaves the receiver's order untouched.
		ShortList result = this.copy();
		result.sort();
		return result;
	}
	public ListBase toDynamic()
	{
		return (DataValueList.share(this)).withItemType(BasicType.SHORT);
	}
	public List<Short> toGeneric()
	{
		return new GenericList.OfShort(this);
	}

	// keyword empty
	public static final ShortList empty = new ShortList(Integer.MIN_VALUE);
}

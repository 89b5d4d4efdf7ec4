/*
 * A typed list of ConstantDef built on the untyped list held by ListBase. Each method forwards to
 * getUntypedList, and items read back are cast to ConstantDef through Any_as_compiler_ConstantDef.
 * share and from build a list from other sources, and iteration goes through a GenericList
 * wrapper.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;

import java.util.Iterator;
import java.util.List;

public class ConstantDefList extends com.sap.xscript.data.ListBase implements Iterable< ConstantDef >
{
	public static final ConstantDefList empty = new ConstantDefList(Integer.MIN_VALUE);

	public ConstantDefList()
	{
		// Default starting capacity is 4.
		this(4);
	}

	public ConstantDefList(int capacity)
	{
		super(capacity);
	}

	public final void add(ConstantDef item)
	{
		getUntypedList().add(item);
	}

	public final void addAll(ConstantDefList list)
	{
		getUntypedList().addAll(list.getUntypedList());
	}

	public final ConstantDefList addThis(ConstantDef item)
	{
		this.add(item);
		return this;
	}

	public final ConstantDefList copy()
	{
		// Returns a new list holding the same elements, so adding or removing items on the copy
		// leaves this list unchanged.
		return this.slice(0);
	}

	public final ConstantDefList filter(Function1<ConstantDef, Boolean> predicate)
	{
		// The starting capacity is capped at 4 whatever the source length, so filtering a long
		// list does not reserve room for every item. Matching items keep their original order.
		int n = this.length();
		if (n > 4)
			n = 4;
		ConstantDefList result = new ConstantDefList(n);
		ConstantDefList items = this;
		int count_ = items.length();
		for (int index = 0;index < count_ ;index ++ )
		{
			ConstantDef item = items.get(index);
			if (predicate.call(item))
			{
				result.add(item);
			}
		}

		return result;
	}

	public final ConstantDef first()
	{
		return Any_as_compiler_ConstantDef.cast(getUntypedList().first());
	}

	public static ConstantDefList from(List< ConstantDef > list)
	{
		// The java.util.List is wrapped and converted to an untyped list, and share then builds
		// the typed list from it.
		return share(new GenericList(list).toAnyList());
	}

	public final ConstantDef get(int index)
	{
		return Any_as_compiler_ConstantDef.cast(getUntypedList().get(index));
	}

	public final boolean includes(ConstantDef item)
	{
		// An item is included when indexOf, searching from index 0, finds it.
		return (indexOf(item) != -1);
	}

	public final int indexOf(ConstantDef item)
	{
		return indexOf(item, 0);
	}

	public final int indexOf(ConstantDef item, int start)
	{
		return getUntypedList().indexOf(item, start);
	}

	public final void insertAll(int index, ConstantDefList list)
	{
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public final void insertAt(int index, ConstantDef item)
	{
		getUntypedList().insertAt(index, item);
	}

	public Iterator< ConstantDef> iterator()
	{
		return this.toGeneric().iterator();
	}

	public final ConstantDef last()
	{
		return Any_as_compiler_ConstantDef.cast(getUntypedList().last());
	}

	public final int lastIndexOf(ConstantDef item)
	{
		// Starting at Integer.MAX_VALUE makes the search begin from the end of the list.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public final int lastIndexOf(ConstantDef item, int start)
	{
		return getUntypedList().lastIndexOf(item, start);
	}

	public static ConstantDefList of(ConstantDef... items)
	{
		// Capacity equals the number of arguments, and items are added in argument order.
		ConstantDefList result_ = new ConstantDefList((items.length));
		for (ConstantDef items_item_ :items)
		{
			result_.add(items_item_);
		}

		return result_;
	}

	public final void set(int index, ConstantDef item)
	{
		getUntypedList().set(index, item);
	}

	public static ConstantDefList share(com.sap.xscript.data.ListBase list)
	{
		com.sap.xscript.core.UntypedList items = list.getUntypedList();
		int n = items.length();
		ConstantDefList result = new ConstantDefList(n);
		// Items that are ConstantDef objects are added to the result and all others are skipped,
		// and any skipped item sets replace. For example [c1, "x", c2] gives [c1, c2] with replace
		// true, and that flag is passed to shareWith along with the source list.
		boolean replace = false;
		for (int i = 0;i < n ;i++ )
		{
			Object item = items.get(i);
			if (item instanceof ConstantDef)
			{
				ConstantDef x = (ConstantDef)item;
				result.add(x);
			}
			else
			{
				replace = true;
			}

		}

		result.shareWith(list, replace);

		return result;
	}

	public final ConstantDef single()
	{
		return Any_as_compiler_ConstantDef.cast(getUntypedList().single());
	}

	public final ConstantDefList slice(int start)
	{
		// Integer.MAX_VALUE as the end means the slice runs to the end of the list.
		return slice(start, Integer.MAX_VALUE);
	}

	public final ConstantDefList slice(int start, int end)
	{
		com.sap.xscript.core.UntypedList list = getUntypedList();
		// Both bounds go through startRange and endRange before the range is added, and the new
		// list's capacity is end_ - start_.
		int start_ = list.startRange(start);
		int end_ = list.endRange(end);
		ConstantDefList result = new ConstantDefList(end_ - start_);
		result.getUntypedList().addRange(list,start_,end_);
		return result;
	}

	public List< ConstantDef> toGeneric()
	{
		// Wraps this list in a GenericList; iterator uses this wrapper.
		return new GenericList(this);
	}

}

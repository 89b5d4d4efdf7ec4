/*
 * Typed list of Statements stored in ListBase's untyped list; the element accessors cast items
 * back to Statement through Any_as_compiler_Statement. copy, slice, filter and of build new lists.
 * share builds a list linked to an existing ListBase through shareWith. Iteration goes through a
 * GenericList view of this list.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;

import java.util.Iterator;
import java.util.List;

public class StatementList extends com.sap.xscript.data.ListBase implements Iterable<Statement>
{
	/**
	 * One instance is shared by every user, so adding to it would change it for all of them.
	 */
	public static final StatementList empty = new StatementList(Integer.MIN_VALUE);

public StatementList()
{
	this(4);
}

public StatementList(int capacity)
{
	super(capacity);
}

public final void add(Statement item)
{
	getUntypedList().add(item);
}

public final void addAll(StatementList list)
{
	getUntypedList().addAll(list.getUntypedList());
}

public final StatementList addThis(Statement item)
{
	add(item);
	
	return this;
}

public final StatementList copy()
{
	// A shallow copy: the list is new, but the Statement objects in it are shared.
	return slice(0);
}

public final StatementList filter(Function1<Statement, Boolean> predicate)
{
	// Initial capacity is capped at four, and kept items stay in their original order.
	StatementList result = new StatementList(Math.min(this.length(), 4));
	for (Statement item : this)
	{
		if (true == predicate.call(item))
			result.add(item);
	}
	return result;
}

public final Statement first()
{
	return Any_as_compiler_Statement.cast(getUntypedList().first());
}

public static StatementList from(List<Statement> list)
{
	// The Java list is wrapped as a GenericList, turned into an untyped list, and then shared
	// instead of copied item by item.
	return share(new GenericList(list).toAnyList());
}

public final Statement get(int index)
{
	return Any_as_compiler_Statement.cast(getUntypedList().get(index));
}

public final boolean includes(Statement item)
{
	return indexOf(item) != -1;
}

public final int indexOf(Statement item)
{
	return indexOf(item, 0);
}

public final int indexOf(Statement item, int start)
{
	return getUntypedList().indexOf(item, start);
}

public final void insertAll(int index, StatementList list)
{
	getUntypedList().insertAll(index, list.getUntypedList());
}

public final void insertAt(int index, Statement item)
{
	getUntypedList().insertAt(index, item);
}

@Override
public Iterator<Statement> iterator()
{
	return toGeneric().iterator();
}

public final Statement last()
{
	return Any_as_compiler_Statement.cast(getUntypedList().last());
}

public final int lastIndexOf(Statement item)
{
	// Passes Integer.MAX_VALUE as the start, the same whole-list bound that slice uses for its
	// end.
	return lastIndexOf(item, Integer.MAX_VALUE);
}

public final int lastIndexOf(Statement item, int start)
{
	return getUntypedList().lastIndexOf(item, start);
}

public static StatementList of(Statement... items)
{
	StatementList result = new StatementList(items.length);
	for (Statement item : items)
		result.add(item);
	return result;
}

public final void set(int index, Statement item)
{
	getUntypedList().set(index, item);
}

public static StatementList share(com.sap.xscript.data.ListBase list)
{
	com.sap.xscript.core.UntypedList items = list.getUntypedList();
	int n = items.length();
	StatementList result = new StatementList(n);
	// Items that are not Statements are left out of the result and set replace, which shareWith
	// receives along with the source list. For example, a source of three items with one
	// non-Statement gives a result of two items with replace true.
	boolean replace = false;
	for (int i = 0; i < n; i++)
	{
		Object item = items.get(i);
		if (item instanceof Statement)
		{
			Statement statement = (Statement) item;
			result.add(statement);
		}
		else
		{
			replace = true;
		}
	}
	result.shareWith(list, replace);
	
	return result;
}

public final Statement single()
{
	return Any_as_compiler_Statement.cast(getUntypedList().single());
}

public final StatementList slice(int start)
{
	return slice(start, Integer.MAX_VALUE);
}

public final StatementList slice(int start, int end)
{
	com.sap.xscript.core.UntypedList list = getUntypedList();
	// startRange and endRange turn the requested bounds into indices, which are used both for the
	// capacity and for the range copied. slice(0) therefore copies the whole list.
	int fromIndex = list.startRange(start);
	int toIndex = list.endRange(end);
	
	StatementList result = new StatementList(toIndex - fromIndex);
	result.getUntypedList().addRange(list, fromIndex, toIndex);
	
	return result;
}

public List<Statement> toGeneric()
{
	return new GenericList(this);
}

public void writeAll(CodeWriter code)
{
	// Each statement is written in list order through its own write.
	for (Statement s : this)
	{
		s.write(code);
	}
}

}

/*
 * A package-private typed list of InjectedSQLException records over the untyped storage in
 * ListBase. Each read casts the element back through Any_as_data_InjectedSQLException. Mutators
 * forward straight to the untyped list. copy and slice build new lists over a range, and filter
 * keeps the items that match a predicate. share and from turn other lists into this type and drop
 * elements of any other type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

class InjectedSQLExceptionList extends ListBase implements Iterable<com.sap.xscript.data.InjectedSQLException>
{
    /**
     * A shared instance created with capacity Integer.MIN_VALUE, which is passed unchanged to
     * ListBase.
     */
    public static final InjectedSQLExceptionList empty = new InjectedSQLExceptionList(Integer.MIN_VALUE);
    public InjectedSQLExceptionList()
    {
        this(4);
    }

    public InjectedSQLExceptionList(int capacity)
    {
        super(capacity);
    }

    public final void add(com.sap.xscript.data.InjectedSQLException item)
    {
        getUntypedList().add(item);
    }

    /**
     * Appends every element of the other list after the current ones, in that list's order.
     */
    public final void addAll(com.sap.xscript.data.InjectedSQLExceptionList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    /**
     * Same as add but returns this, so several items can be chained in one expression.
     */
    public final com.sap.xscript.data.InjectedSQLExceptionList addThis(com.sap.xscript.data.InjectedSQLException item)
    {
        add(item);
        return this;
    }

    public final com.sap.xscript.data.InjectedSQLExceptionList copy()
    {
        return slice(0);
    }

    public final com.sap.xscript.data.InjectedSQLExceptionList filter(Function1<com.sap.xscript.data.InjectedSQLException, Boolean> predicate)
    {
        // Caps the starting capacity at 4 whatever the length; for example, a list of 100 records
        // starts the result at 4.
        int n = length();
        if (n > 4)
        {
            n = 4;
        }
        com.sap.xscript.data.InjectedSQLExceptionList result = new InjectedSQLExceptionList(n);
        com.sap.xscript.data.InjectedSQLExceptionList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index++)
        {
            com.sap.xscript.data.InjectedSQLException item = item_list.get(item_index);
            // Items are tested one by one in order and kept when the predicate returns true.
            if (predicate.call(item))
            {
                result.add(item);
            }
        }
        return result;
    }

    public final com.sap.xscript.data.InjectedSQLException first()
    {
        return com.sap.xscript.data.Any_as_data_InjectedSQLException.cast(getUntypedList().first());
    }

    public static com.sap.xscript.data.InjectedSQLExceptionList from(List<com.sap.xscript.data.InjectedSQLException> list)
    {
        // Wraps the Java list in GenericList and converts it with toAnyList before share, so
        // elements that are not InjectedSQLException are dropped.
        return share(new GenericList<com.sap.xscript.data.InjectedSQLException>(list).toAnyList());
    }

    public final com.sap.xscript.data.InjectedSQLException get(int index)
    {
        return com.sap.xscript.data.Any_as_data_InjectedSQLException.cast(getUntypedList().get(index));
    }

    public final boolean includes(com.sap.xscript.data.InjectedSQLException item)
    {
        // True when indexOf from index 0 returns anything other than -1.
        return indexOf(item) != -1;
    }

    public final int indexOf(com.sap.xscript.data.InjectedSQLException item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(com.sap.xscript.data.InjectedSQLException item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, com.sap.xscript.data.InjectedSQLExceptionList list)
    {
        // Inserts the other list's elements at index, keeping their order.
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, com.sap.xscript.data.InjectedSQLException item)
    {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<com.sap.xscript.data.InjectedSQLException> iterator()
    {
        return toGeneric().iterator();
    }

    public final com.sap.xscript.data.InjectedSQLException last()
    {
        return com.sap.xscript.data.Any_as_data_InjectedSQLException.cast(getUntypedList().last());
    }

    public final int lastIndexOf(com.sap.xscript.data.InjectedSQLException item)
    {
        // Starts the backward search at Integer.MAX_VALUE so the whole list is searched.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(com.sap.xscript.data.InjectedSQLException item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static com.sap.xscript.data.InjectedSQLExceptionList of(com.sap.xscript.data.InjectedSQLException ... items)
    {
        // Sized to the argument count and filled in argument order.
        com.sap.xscript.data.InjectedSQLExceptionList rest_items = new InjectedSQLExceptionList(items.length);
        for (com.sap.xscript.data.InjectedSQLException items_item : items)
        {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, com.sap.xscript.data.InjectedSQLException item)
    {
        getUntypedList().set(index, item);
    }

    public static com.sap.xscript.data.InjectedSQLExceptionList share(ListBase list)
    {
        // Makes a typed list from any ListBase: elements of type InjectedSQLException are kept in
        // order, others are skipped, and replace records whether any were skipped. For example, a
        // source holding a record, a string and another record gives two records and replace =
        // true. The source and the flag then go to shareWith.
        UntypedList items = list.getUntypedList();
        int n = items.length();
        com.sap.xscript.data.InjectedSQLExceptionList result = new InjectedSQLExceptionList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++)
        {
            Object item = items.get(i);
            if (item instanceof com.sap.xscript.data.InjectedSQLException)
            {
                com.sap.xscript.data.InjectedSQLException typedItem = (com.sap.xscript.data.InjectedSQLException) item;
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

    public final com.sap.xscript.data.InjectedSQLException single()
    {
        // Casts the untyped list's single element; what happens with zero or several elements is
        // decided by UntypedList.single.
        return com.sap.xscript.data.Any_as_data_InjectedSQLException.cast(getUntypedList().single());
    }

    public final com.sap.xscript.data.InjectedSQLExceptionList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public final com.sap.xscript.data.InjectedSQLExceptionList slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        // startRange and endRange map start and end to bounds within this list. The result gets
        // capacity to - from and the elements in that range, in order.
        int from = list.startRange(start);
        int to = list.endRange(end);
        com.sap.xscript.data.InjectedSQLExceptionList result = new InjectedSQLExceptionList(to - from);
        result.getUntypedList().addRange(list, from, to);
        return result;
    }

    public List<com.sap.xscript.data.InjectedSQLException> toGeneric()
    {
        // Wraps this list in a GenericList, the same wrapper that iterator() goes through.
        return new GenericList<com.sap.xscript.data.InjectedSQLException>(this);
    }

}

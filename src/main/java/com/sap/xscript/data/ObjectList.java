/*
 * A list of arbitrary objects built on ListBase, following the same typed-list pattern. Writes go
 * to getUntypedList() and reads are passed through AnyAsObject.cast. Because every non-null value
 * is an Object, share drops only null elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.AnyAsObject;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ObjectList extends ListBase implements Iterable<Object>
{
    /**
     * Shared empty instance, built with Integer.MIN_VALUE as the capacity instead of a real size.
     */
    public static final ObjectList empty = new ObjectList(Integer.MIN_VALUE);

    public ObjectList()
    {
        // The default capacity is 4 elements.
        this(4);
    }

    public ObjectList(int capacity_)
    {
        super(capacity_);
    }

    public final void add(Object item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(ObjectList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final ObjectList addThis(Object item)
    {
        add(item);
        return this;
    }

    public final ObjectList copy()
    {
        // Slices from 0 with the end left at Integer.MAX_VALUE, so the whole list is copied into a
        // new ObjectList.
        return slice(0);
    }

    public final ObjectList filter(Function1<Object,Boolean> predicate)
    {
        int n = length();
        // The number of matches is unknown, so the initial capacity is capped at 4. For example, 7
        // items give 4 and 3 items give 3.
        if (n > 4) n = 4;

        ObjectList result = new ObjectList(n);
        ObjectList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0;item_index < item_count; item_index++)
        {
            Object item = item_list.get(item_index);
            // A null Boolean from the predicate throws NullPointerException when it is unboxed.
            if (predicate.call(item))
            {
                result.add(item);
            }
        }
        return result;
    }

    public final Object first()
    {
        return AnyAsObject.cast(getUntypedList().first());
    }

    public static ObjectList from(List<Object> list)
    {
        // Goes through share, so any null elements of the Java list are dropped.
        return share(new GenericList<Object>(list).toAnyList());
    }

    public final Object get(int index)
    {
        return AnyAsObject.cast(getUntypedList().get(index));
    }

    public final boolean includes(Object item)
    {
        // indexOf returns -1 only when the item is not found.
        return indexOf(item) != -1;
    }

    public final int indexOf(Object item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(Object item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, ObjectList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, Object item)
    {
        getUntypedList().insertAt(index, item);
    }

    public Iterator<Object> iterator()
    {
        return toGeneric().iterator();
    }

    public final Object last()
    {
        return AnyAsObject.cast(getUntypedList().last());
    }

    public final int lastIndexOf(Object item)
    {
        // Integer.MAX_VALUE as the start lets the backward search cover the whole list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(Object item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static ObjectList of(Object... items)
    {
        // The capacity equals the argument count, since every argument is added.
        ObjectList rest_items = new ObjectList(items.length);
        for (Object items_item : items)
        {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, Object item)
    {
        getUntypedList().set(index, item);
    }

    public static ObjectList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        ObjectList result = new ObjectList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++)
        {
            Object item = items.get(i);
            // instanceof Object is false only for null. Null elements are therefore the only ones
            // skipped, and they set replace for shareWith.
            if (item instanceof Object)
            {
                Object typedItem = item;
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

    public final Object single()
    {
        return AnyAsObject.cast(getUntypedList().single());
    }

    public final ObjectList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public final ObjectList slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        // The result is sized to exactly endIndex - startIndex elements taken from the computed
        // range.
        int startIndex = list.startRange(start);

        int endIndex = list.endRange(end);

        ObjectList result = new ObjectList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    public List<Object> toGeneric()
    {
        // iterator() goes through this GenericList wrapper over the list.
        return new GenericList<Object>(this);
    }
}

/*
 * Typed list of DoubleMap_Entry items over the UntypedList held by ListBase: writes pass entries
 * straight to the untyped list, and reads cast them back through Any_as_compiler_DoubleMap_Entry.
 * Copies and slices build new lists, while share builds a typed list from another ListBase and
 * then links the two through shareWith.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.data.ListBase;
import com.sap.xscript.core.UntypedList;

class DoubleMap_EntryList extends ListBase
{
    public DoubleMap_EntryList()
    {
        this(4);
    }

    public DoubleMap_EntryList(int capacity)
    {
        super(capacity);
    }

    public final void add(DoubleMap_Entry item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(DoubleMap_EntryList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final DoubleMap_EntryList addThis(DoubleMap_Entry item)
    {
        add(item);
        return this;
    }

    public final DoubleMap_EntryList copy()
    {
        // A slice from index 0 to the end, so the copy is a new list holding the same entry
        // objects.
        return slice(0);
    }

    public final DoubleMap_Entry first()
    {
        return Any_as_compiler_DoubleMap_Entry.cast(getUntypedList().first());
    }

    public final DoubleMap_Entry get(int index)
    {
        return Any_as_compiler_DoubleMap_Entry.cast(getUntypedList().get(index));
    }

    public final boolean includes(DoubleMap_Entry item)
    {
        return indexOf(item) != -1;
    }

    public final int indexOf(DoubleMap_Entry item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(DoubleMap_Entry item, int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, DoubleMap_EntryList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, DoubleMap_Entry item)
    {
        getUntypedList().insertAt(index, item);
    }

    public final DoubleMap_Entry last()
    {
        return Any_as_compiler_DoubleMap_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(DoubleMap_Entry item)
    {
        // Passes Integer.MAX_VALUE as the start position, the same open upper bound slice(start)
        // uses for its end.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(DoubleMap_Entry item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static DoubleMap_EntryList of(DoubleMap_Entry... items)
    {
        DoubleMap_EntryList rest_items = new DoubleMap_EntryList(items.length);
        for (DoubleMap_Entry items_item : items)
            rest_items.add(items_item);
        return rest_items;
    }

    public final void set(int index, DoubleMap_Entry item)
    {
        getUntypedList().set(index, item);
    }

    public static DoubleMap_EntryList share(ListBase list)
    {
        // Keeps only items that are DoubleMap_Entry instances, in order, and sets replace when any
        // item was skipped; for a list holding an entry, a string and another entry, the result
        // holds the two entries and replace is true when shareWith receives it.
        UntypedList items = list.getUntypedList();
        int n = items.length();
        DoubleMap_EntryList result = new DoubleMap_EntryList(n);
        boolean replace = false;
        for (int i = 0; i < n; ++i)
        {
            Object item = items.get(i);
            if (item instanceof DoubleMap_Entry)
            {
                DoubleMap_Entry entry = (DoubleMap_Entry)item;
                result.add(entry);
            }
            else
                replace = true;
        }
        result.shareWith(list, replace);
        return result;
    }

    public final DoubleMap_Entry single()
    {
        return Any_as_compiler_DoubleMap_Entry.cast(getUntypedList().single());
    }

    public final DoubleMap_EntryList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public final DoubleMap_EntryList slice(int start, int end)
    {
        // Has the untyped list turn start and end into concrete bounds through startRange and
        // endRange, then sizes the result to exactly to - from items before copying that range.
        UntypedList list = getUntypedList();
        int from = list.startRange(start);
        int to = list.endRange(end);
        DoubleMap_EntryList result = new DoubleMap_EntryList(to - from);
        result.getUntypedList().addRange(list, from, to);
        return result;
    }

    /**
     * Built with Integer.MIN_VALUE as capacity, the same marker value DoubleMap uses for its
     * shared empty instance.
     */
    public static final DoubleMap_EntryList empty = new DoubleMap_EntryList(Integer.MIN_VALUE);
}

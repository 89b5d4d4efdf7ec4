/*
 * Holds StringMap_Entry objects in the untyped list of ListBase, storing them directly without
 * wrapping and casting them back through Any_as_compiler_StringMap_Entry on each read. Lookups
 * compare the entry objects as given, and copy, slice and share each build a new list instead of
 * changing this one.
 */
package com.sap.xscript.compiler;

class StringMap_EntryList
    extends ListBase
{
    public StringMap_EntryList()
    {
        this(4);
    }

    public StringMap_EntryList(int capacity)
    {
        super(capacity);
    }

    public final void add(StringMap_Entry item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(StringMap_EntryList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final StringMap_EntryList addThis(StringMap_Entry item)
    {
        add(item);
        return this;
    }

    public final StringMap_EntryList copy()
    {
        return slice(0);
    }

    public final StringMap_Entry first()
    {
        return Any_as_compiler_StringMap_Entry.cast(getUntypedList().first());
    }

    public final StringMap_Entry get(int index)
    {
        return Any_as_compiler_StringMap_Entry.cast(getUntypedList().get(index));
    }

    public final boolean includes(StringMap_Entry item)
    {
        return indexOf(item) != -1;
    }

    public final int indexOf(StringMap_Entry item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(StringMap_Entry item, int start)
    {
        // Searches for the entry object itself starting at start; includes treats a result of -1
        // as not found.
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, StringMap_EntryList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, StringMap_Entry item)
    {
        getUntypedList().insertAt(index, item);
    }

    public final StringMap_Entry last()
    {
        return Any_as_compiler_StringMap_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(StringMap_Entry item)
    {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(StringMap_Entry item, int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    /**
     * Sizes the list to the argument count and adds the entries in the given order.
     */
    public static StringMap_EntryList of(StringMap_Entry... items)
    {
        StringMap_EntryList restItems = new StringMap_EntryList(items.length);
        for (StringMap_Entry item : items) {
            restItems.add(item);
        }
        return restItems;
    }

    public final void set(int index, StringMap_Entry item)
    {
        getUntypedList().set(index, item);
    }

    /**
     * Keeps only the source elements that are StringMap_Entry instances, in order; finding any
     * other element sets replace, which is passed with the source list to shareWith.
     */
    public static StringMap_EntryList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        StringMap_EntryList result = new StringMap_EntryList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof StringMap_Entry) {
                StringMap_Entry value = (StringMap_Entry) item;
                result.add(value);
            }
            else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final StringMap_Entry single()
    {
        return Any_as_compiler_StringMap_Entry.cast(getUntypedList().single());
    }

    public final StringMap_EntryList slice(int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Both bounds are first converted by startRange and endRange, and the new list is sized to
     * exactly toIndex - fromIndex before the range is copied in.
     */
    public final StringMap_EntryList slice(int start, int end)
    {
        UntypedList list = getUntypedList();
        int fromIndex = list.startRange(start);
        int toIndex = list.endRange(end);
        StringMap_EntryList result = new StringMap_EntryList(toIndex - fromIndex);
        result.getUntypedList().addRange(list, fromIndex, toIndex);
        return result;
    }

    /**
     * Shared instance created with Integer.MIN_VALUE as its capacity.
     */
    public static final StringMap_EntryList empty;

    static {
        empty = new StringMap_EntryList(Integer.MIN_VALUE);
    }
}

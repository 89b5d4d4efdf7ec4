/*
 * A typed list of DataTypeMap_Entry items built on ListBase, where every method passes its work to
 * the shared UntypedList. Reads cast each element back through Any_as_compiler_DataTypeMap_Entry,
 * and copy, slice and share each return a new list.
 */
package com.sap.xscript.compiler;

class DataTypeMap_EntryList extends ListBase {

	public static final DataTypeMap_EntryList empty = new DataTypeMap_EntryList(Integer.MIN_VALUE);

	public DataTypeMap_EntryList()
	{
		// The no-argument constructor starts with room for four entries.
		this(4);
	}

	public DataTypeMap_EntryList(final int capacity)
	{
		super(capacity);
	}

    public final void add(DataTypeMap_Entry item)
    {
        getUntypedList().add(item);
    }

    public final void addAll(final DataTypeMap_EntryList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }

    /**
     * Returns the same list so that calls can be chained, as in list.addThis(a).addThis(b).
     */
    public final DataTypeMap_EntryList addThis(DataTypeMap_Entry item)
    {
        add(item);
        return this;
    }

    public final DataTypeMap_EntryList copy()
    {
        // Copies the whole list by slicing from 0 up to Integer.MAX_VALUE, which slice hands to
        // endRange.
        return slice(0);
    }

    public final DataTypeMap_Entry first()
    {
        return Any_as_compiler_DataTypeMap_Entry.cast(getUntypedList().first());
    }

    public final DataTypeMap_Entry get(final int index)
    {
        return Any_as_compiler_DataTypeMap_Entry.cast(getUntypedList().get(index));
    }

    public final boolean includes(DataTypeMap_Entry item)
    {
        // A match exists when indexOf gives anything other than -1, so the search starts at index
        // 0.
        return indexOf(item) != -1;
    }

    public final int indexOf(DataTypeMap_Entry item)
    {
        return indexOf(item, 0);
    }

    public final int indexOf(DataTypeMap_Entry item, final int start)
    {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, final DataTypeMap_EntryList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, final DataTypeMap_Entry item)
    {
        getUntypedList().insertAt(index, item);
    }

    public final DataTypeMap_Entry last()
    {
        return Any_as_compiler_DataTypeMap_Entry.cast(getUntypedList().last());
    }

    public final int lastIndexOf(DataTypeMap_Entry item)
    {
        // Starts from the largest int and leaves it to UntypedList to bring that start within the
        // list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(DataTypeMap_Entry item, final int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static DataTypeMap_EntryList of(final DataTypeMap_Entry... items)
    {
        // The new list is sized to the argument count, and the entries are added in argument
        // order.
        final DataTypeMap_EntryList rest_items = new DataTypeMap_EntryList(items.length);
        for (final DataTypeMap_Entry items_item : items)
        {
            rest_items.add(items_item);
        }

        return rest_items;
    }

    public final void set(final int index, final DataTypeMap_Entry item)
    {
        getUntypedList().set(index, item);
    }

    /**
     * Builds a typed view of any ListBase by copying only the items that are DataTypeMap_Entry.
     * For [entry, "x", entry] the result holds two entries and replace is true, and that flag goes
     * with the source list to shareWith.
     */
    public static DataTypeMap_EntryList share(final ListBase list)
    {
        final UntypedList items = list.getUntypedList();
        int i;
        int n;
        Object item;
        boolean replace;
        DataTypeMap_EntryList result;

        n = items.length();
        result = new DataTypeMap_EntryList(n);
        replace = false;
        for (i = 0; i < n; i = i + 1)
        {
            item = items.get(i);
            if (item instanceof DataTypeMap_Entry)
            {
                final DataTypeMap_Entry entry = (DataTypeMap_Entry) item;
                result.add(entry);
            }
            else
            {
                replace = true;
            }
        }

        result.shareWith(list, replace);
        return result;
    }

    public final DataTypeMap_Entry single()
    {
        return Any_as_compiler_DataTypeMap_Entry.cast(getUntypedList().single());
    }

    public final DataTypeMap_EntryList slice(final int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }

    public final DataTypeMap_EntryList slice(final int start, final int end)
    {
        final UntypedList list = getUntypedList();
        // startRange and endRange turn the requested bounds into real indices, so slice(0) works
        // with an end of Integer.MAX_VALUE. The capacity is exactly the count copied by addRange.
        final int startIndex = list.startRange(start);
        final int endIndex = list.endRange(end);
        final DataTypeMap_EntryList result = new DataTypeMap_EntryList(endIndex - startIndex);

        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }
}

package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

/**
 * Typed list of EnumConversion over ListBase's untyped storage. Reads cast each item back, so an
 * item of any other type stored there throws CastException when read.
 */
class EnumConversionList extends ListBase implements Iterable<EnumConversion>
{
    public EnumConversionList()
    {
        this(4);
    }
    
    public EnumConversionList(final int capacity)
    {
        super(capacity);
    }
    
    /**
     * Insert the item 'item' at the end of this list, increasing the length of the list by one.
     */
    public void add(final EnumConversion item)
    {
        getUntypedList().add(validate(item));
    }
    
    /**
     * Inserts all items of the list 'list' at the end of this list, increasing the length of this list by the length of parameter list.
     */
    public void addAll(final EnumConversionList list)
    {
        getUntypedList().addAll(list.getUntypedList());
    }
    
    /**
     * Insert the item 'item' at the end of this list, increasing the length of the list by one.
     */
    public EnumConversionList addThis(final EnumConversion item)
    {
        add(item);
        return this;
    }
    
    /**
     * Returns a copy of the list.
     */
    public EnumConversionList copy()
    {
        // slice(0) takes the whole range into a new list, so later changes to the copy do not
        // touch this list.
        return slice(0);
    }
    
    /**
     * Returns the first item of the list.
     */
    public EnumConversion first()
    {
        return Any_as_proxy_compiler_EnumConversion.cast(getUntypedList().first());
    }
    
    public static EnumConversionList from(final java.util.List<EnumConversion> list)
    {
        return share(new GenericList(list).toAnyList());
    }
    
    /**
     * The item at the given index.
     */
    public EnumConversion get(final int index)
    {
        return Any_as_proxy_compiler_EnumConversion.cast(getUntypedList().get(index));
    }
    
    /**
     * `true` if list contains 'item', `false` otherwise.
     */
    public boolean includes(final EnumConversion item)
    {
        // indexOf returns -1 for an absent item, which is what this test relies on.
        return (indexOf(item) != -1);
    }
    
    public int indexOf(final EnumConversion item)
    {
        return indexOf(item, 0);
    }
    
    public int indexOf(final EnumConversion item, final int start)
    {
        return getUntypedList().indexOf(item, start);
    }
    
    public void insertAll(final int index, final EnumConversionList list)
    {
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    public void insertAt(final int index, final EnumConversion item)
    {
        getUntypedList().insertAt(index, item);
    }
    
    /**
     * Returns an iterator for the list, iterating from index 0 and until the end of the list is reached.
     */
    @Override
    public java.util.Iterator<EnumConversion> iterator()
    {
        return toGeneric().iterator();
    }
    
    /**
     * Returns the last item of the list.
     */
    public EnumConversion last()
    {
        return Any_as_proxy_compiler_EnumConversion.cast(getUntypedList().last());
    }
    
    public int lastIndexOf(final EnumConversion item)
    {
        // Passes Integer.MAX_VALUE as start, so no index of the list lies beyond the starting
        // point.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    public int lastIndexOf(final EnumConversion item, final int start)
    {
        return getUntypedList().lastIndexOf(item, start);
    }
    
    /**
     * Sets the item at index 'index' to the given item.
     */
    public void set(final int index, final EnumConversion item)
    {
        getUntypedList().set(index, item);
    }
    
    /**
     * Builds a typed list holding only the EnumConversion items of list, in their order. replace
     * records whether any item was skipped and is handed to shareWith. For example, three items
     * with one non-EnumConversion give a result of length 2 with replace true.
     */
    public static EnumConversionList share(final ListBase list)
    {
        final UntypedList items = list.getUntypedList();
        final int n = items.length();
        EnumConversionList result = new EnumConversionList(n);
        boolean replace = false;
        for (int i = 0; (i < n); ++i)
        {
            final Object item = items.get(i);
            if (item instanceof EnumConversion)
            {
                EnumConversion typedItem = (EnumConversion)item;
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
    
    /**
     * Returns the single item of the list.
     */
    public EnumConversion single()
    {
        return Any_as_proxy_compiler_EnumConversion.cast(getUntypedList().single());
    }
    
    /**
     * Returns the range of the list starting at 'start' to the end of the list.
     */
    public EnumConversionList slice(final int start)
    {
        return slice(start, Integer.MAX_VALUE);
    }
    
    /**
     * Returns the range of the list starting at 'start' up to, but excluding, 'end'.
     */
    public EnumConversionList slice(int start, int end)
    {
        final UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        // Capacity is the clamped range length; for example, start 1 and end 4 give 3.
        EnumConversionList result = new EnumConversionList((endIndex - startIndex));
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }
    
    public java.util.List<EnumConversion> toGeneric()
    {
        return new GenericList(this);
    }
    
    /**
     * Shared empty instance, created with the Integer.MIN_VALUE capacity marker that
     * EnumConversionMap also uses for its empty instance.
     */
    public static final EnumConversionList empty = new EnumConversionList(Integer.MIN_VALUE);
}

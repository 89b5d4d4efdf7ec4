/*
 * A typed list of SortItem over the untyped storage of ListBase. Each method delegates to
 * getUntypedList and casts items back with Any_as_data_SortItem, so the typing lives only in this
 * wrapper. share and from build lists from other lists, copy and slice make new lists over ranges,
 * and iteration goes through a GenericList view.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"PMD.UnusedPrivateMethod", "PMD.AbstractMethodOverridenInAllSubclasses", "PMD.AbstractClassWithoutAbstractMethod", "PMD.ExtractInterface"})
public class SortItemList
    extends ListBase
    implements Iterable<SortItem>
{
    // Constructors
    
    public SortItemList()
    {
        // Default capacity is 4 items.
        this(4);
    }
    
    public SortItemList(int capacity) {
        super(capacity);
    }
    
    // Empty Constant
    
    public static final SortItemList empty = new SortItemList(Integer.MIN_VALUE);
    
    
    // Static Methods
    
    public static SortItemList of(SortItem ... items) {
        // Capacity matches the argument count, and items keep their argument order.
        SortItemList rest_items = new SortItemList(items.length);
        for (SortItem items_item : items)
            rest_items.add(items_item);
        return rest_items;
    }
    
    // Keeps only the items that are SortItem instances. replace is true when any item was
    // skipped, and it is passed to shareWith.
    public static SortItemList share(ListBase list)
    {
        // For example, three items of which one is not a SortItem give a two-item result with
        // replace set to true.
        UntypedList items = list.getUntypedList();
        int n = items.length();
        SortItemList result = new SortItemList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof SortItem) {
                SortItem expandItem = (SortItem) item;
                result.add(expandItem);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }
    
    
    // Member Methods
    
    public final void add(SortItem item)
    { getUntypedList().add(item); }
    
    public final SortItemList addThis(SortItem item)
    {
        add(item);
        return this;
    }
    
    public final void addAll(SortItemList list)
    { getUntypedList().addAll(list.getUntypedList()); }
    
    public final SortItemList copy()
    {
        // Copies the whole list, since slice(0) runs to the end.
        return slice(0);
    }
    
    // Items keep their order, and the predicate is called once per item from first to last.
    public final SortItemList filter(Function1<SortItem, Boolean> predicate)
    {
        int n = length();
        // The starting capacity is at most 4, e.g. a 20-item list starts its result at 4.
        if (n > (1 << 2)) n = (1 << 2);
        SortItemList result = new SortItemList(n);
        SortItemList item_list = this;
        {
            int item_count = item_list.length();
            for(int item_index = 0; item_index < item_count; ++item_index) {
                SortItem item = item_list.get(item_index);
                if (predicate.call(item)) {
                    result.add(item);
                    
                }
            }
        }
        return result;
    }
    
    public final SortItem first()
    { return Any_as_data_SortItem.cast(getUntypedList().first()); }
    
    public static SortItemList from(List<SortItem> list)
    {
        return share(new GenericList<SortItem>(list).toAnyList());
    }
    
    // The raw item is cast back to SortItem on every read.
    public final SortItem get(int index)
    { return Any_as_data_SortItem.cast(getUntypedList().get(index)); }
    
    // indexOf gives -1 when the item is absent.
    public final boolean includes(SortItem item)
    { return indexOf(item) != -1; }
    
    public final int indexOf(SortItem item)
    { return indexOf(item, 0); }
    
    public final int indexOf(SortItem item, int start)
    { return getUntypedList().indexOf(item, start); }
    
    public final void insertAll(int index, SortItemList list)
    { getUntypedList().insertAll(index, list.getUntypedList()); }
    
    public final void insertAt(int index, SortItem item)
    { getUntypedList().insertAt(index, item); }
    
    public final SortItem last()
    { return Any_as_data_SortItem.cast(getUntypedList().last()); }
    
    // A start of Integer.MAX_VALUE searches backward from the last item.
    public final int lastIndexOf(SortItem item)
    { return lastIndexOf(item, Integer.MAX_VALUE); }
    
    public final int lastIndexOf(SortItem item, int start)
    { return getUntypedList().lastIndexOf(item, start); }
    
    public final void set(int index, SortItem item)
    { getUntypedList().set(index, item); }
    
    public final SortItem single()
    { return Any_as_data_SortItem.cast(getUntypedList().single()); }
    
    // Integer.MAX_VALUE as the end is passed through endRange like any other end.
    public final SortItemList slice(int start)
    { return slice(start, Integer.MAX_VALUE); }
    
    public final SortItemList slice(int start, int end) {
        UntypedList list = getUntypedList();
        // Bounds are normalised first, so end - start is a valid capacity for the result.
        start = list.startRange(start);
        end = list.endRange(end);
        // With in-range bounds, slice(1, 3) creates a result of capacity 2.
        SortItemList result = new SortItemList(end - start);
        result.getUntypedList().addRange(list, start, end);
        return result;
    }
    
    // Override Methods
    
    public List<SortItem> toGeneric()
    {
        // A new GenericList is built on each call.
        return new GenericList<SortItem>(this);
    }
    
    @Override
    public Iterator<SortItem> iterator()
    {
        // Iterates through a GenericList wrapper around this list.
        return toGeneric().iterator();
    }
    
}

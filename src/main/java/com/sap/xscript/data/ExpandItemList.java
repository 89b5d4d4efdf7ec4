/*
 * A typed list of ExpandItem objects built on ListBase; items are stored untyped and cast back
 * through Any_as_data_ExpandItem on every read. Besides the usual list operations, forProperty and
 * hasProperty find the item that expands a given Property, matching on what ExpandItem.toProperty
 * returns. share and from adopt an existing ListBase or java.util.List and keep its ExpandItem
 * elements, while slice, copy and filter each build a new list object.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"PMD.UnusedPrivateMethod", "PMD.AbstractMethodOverridenInAllSubclasses", "PMD.AbstractClassWithoutAbstractMethod", "PMD.ExtractInterface"})
public class ExpandItemList
    extends ListBase
    implements Iterable<ExpandItem>
{
    // Constructors
    
    public ExpandItemList()
    {
        this(4);
    }
    
    public ExpandItemList(int capacity) {
        // The empty constant passes Integer.MIN_VALUE through here to ListBase unchanged.
        super(capacity);
    }
    
    // Empty Constant
    
    public static final ExpandItemList empty = new ExpandItemList(Integer.MIN_VALUE);
    
    
    // Static Methods
    
    public static ExpandItemList of(ExpandItem ... items) {
        // Capacity equals the argument count, and the items keep argument order.
        ExpandItemList rest_items = new ExpandItemList(items.length);
        for (ExpandItem items_item : items)
            rest_items.add(items_item);
        return rest_items;
    }
    
    public static ExpandItemList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        ExpandItemList result = new ExpandItemList(n);
        // replace records whether any source element failed the ExpandItem type test; null
        // elements fail it too, since instanceof is false for null.
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof ExpandItem) {
                ExpandItem expandItem = (ExpandItem) item;
                result.add(expandItem);
            } else {
                replace = true;
            }
        }
        // shareWith receives the source list and that flag; e.g. a source of [a, 7, b] leaves
        // result holding [a, b] with replace true.
        result.shareWith(list, replace);
        return result;
    }
    
    
    // Member Methods
    
    public final void add(ExpandItem item)
    { getUntypedList().add(item); }
    
    public final ExpandItemList addThis(ExpandItem item)
    {
        add(item);
        return this;
    }
    
    public final void addAll(ExpandItemList list)
    { getUntypedList().addAll(list.getUntypedList()); }
    
    public final ExpandItemList copy()
    {
        // Delegates to slice(0): start at the first element, with the end left at
        // Integer.MAX_VALUE.
        return slice(0);
    }
    
    public final ExpandItemList filter(Function1<ExpandItem, Boolean> predicate)
    {
        int n = length();
        // The capacity asked for up front is the length capped at 4, e.g. 3 for three items and 4
        // for nine; the cap does not limit how many matches are added.
        if (n > (1 << 2)) n = (1 << 2);
        ExpandItemList result = new ExpandItemList(n);
        ExpandItemList item_list = this;
        {
            int item_count = item_list.length();
            for(int item_index = 0; item_index < item_count; ++item_index) {
                ExpandItem item = item_list.get(item_index);
                if (predicate.call(item)) {
                    result.add(item);
                    
                }
            }
        }
        return result;
    }
    
    public final ExpandItem first()
    { return Any_as_data_ExpandItem.cast(getUntypedList().first()); }
    
    public ExpandItem forProperty(Property property) {
        
        // Linear scan in index order that returns the first match, so if two items resolve to the
        // same property, the earlier one wins.
        ExpandItemList item_list = this;
        {
            int item_count = item_list.length();
            for(int item_index = 0; item_index < item_count; ++item_index) {
                ExpandItem item = item_list.get(item_index);
                // Items whose path has a parent path give null from toProperty, and that null is
                // what NullableObject.hasValue receives for them.
                if (NullableObject.hasValue(item.toProperty(), property)) {
                    return item;
                }
            }
        }
        // Reached when no item matched; hasProperty turns this null into false.
        return null;
        
    }
    
    public static ExpandItemList from(List<ExpandItem> list)
    {
        // The java.util.List is wrapped and converted to an untyped list, then sent through share,
        // so its elements go through the same type test.
        return share(new GenericList<ExpandItem>(list).toAnyList());
    }
    
    public final ExpandItem get(int index)
    { return Any_as_data_ExpandItem.cast(getUntypedList().get(index)); }
    
    public boolean hasProperty(Property property) {
        
        return forProperty(property) != null;
    }
    
    public final boolean includes(ExpandItem item)
    { return indexOf(item) != -1; }
    
    public final int indexOf(ExpandItem item)
    { return indexOf(item, 0); }
    
    public final int indexOf(ExpandItem item, int start)
    { return getUntypedList().indexOf(item, start); }
    
    public final void insertAll(int index, ExpandItemList list)
    { getUntypedList().insertAll(index, list.getUntypedList()); }
    
    public final void insertAt(int index, ExpandItem item)
    { getUntypedList().insertAt(index, item); }
    
    public final ExpandItem last()
    { return Any_as_data_ExpandItem.cast(getUntypedList().last()); }
    
    // Integer.MAX_VALUE, the largest int, is passed as start so the search begins from the far end
    // of the list.
    public final int lastIndexOf(ExpandItem item)
    { return lastIndexOf(item, Integer.MAX_VALUE); }
    
    public final int lastIndexOf(ExpandItem item, int start)
    { return getUntypedList().lastIndexOf(item, start); }
    
    public final void set(int index, ExpandItem item)
    { getUntypedList().set(index, item); }
    
    public final ExpandItem single()
    { return Any_as_data_ExpandItem.cast(getUntypedList().single()); }
    
    public final ExpandItemList slice(int start)
    { return slice(start, Integer.MAX_VALUE); }
    
    public final ExpandItemList slice(int start, int end) {
        UntypedList list = getUntypedList();
        // start and end are normalized by the untyped list before the copy. The new list asks for
        // exactly end - start slots, e.g. 3 for a normalized start of 2 and end of 5.
        start = list.startRange(start);
        end = list.endRange(end);
        ExpandItemList result = new ExpandItemList(end - start);
        result.getUntypedList().addRange(list, start, end);
        return result;
    }
    
    // Override Methods
    
    public List<ExpandItem> toGeneric()
    {
        return new GenericList<ExpandItem>(this);
    }
    
    @Override
    public Iterator<ExpandItem> iterator()
    {
        // Each call wraps the list in a new GenericList, which is what lets for-each loops walk
        // it.
        return toGeneric().iterator();
    }
    
}

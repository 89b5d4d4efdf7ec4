/*
 * A typed list of ErrorResponse objects over ListBase's untyped storage. Writes go straight to
 * getUntypedList(), and reads cast each stored object back through Any_as_data_ErrorResponse.
 * share and from build a typed list from any ListBase or java.util.List, while slice, copy and
 * filter each return a new list object. Iterable support comes from wrapping the list in a
 * GenericList, so it works in for-each loops.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"PMD.UnusedPrivateMethod", "PMD.AbstractMethodOverridenInAllSubclasses", "PMD.AbstractClassWithoutAbstractMethod", "PMD.ExtractInterface"})
public class ErrorResponseList
    extends ListBase
    implements Iterable<ErrorResponse>
{
    // Constructors
    
    public ErrorResponseList()
    {
        this(4);
    }
    
    public ErrorResponseList(int capacity) {
        // The empty constant passes Integer.MIN_VALUE through here to ListBase unchanged.
        super(capacity);
    }
    
    // Empty Constant
    
    public static final ErrorResponseList empty = new ErrorResponseList(Integer.MIN_VALUE);
    
    
    // Static Methods
    
    public static ErrorResponseList of(ErrorResponse ... items) {
        // Items keep argument order; with no arguments the result is an empty list with capacity
        // 0.
        ErrorResponseList rest_items = new ErrorResponseList(items.length);
        for (ErrorResponse items_item : items)
            rest_items.add(items_item);
        return rest_items;
    }
    
    public static ErrorResponseList share(ListBase list)
    {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        ErrorResponseList result = new ErrorResponseList(n);
        // replace records whether any source element failed the ErrorResponse type test; null
        // elements fail it too, since instanceof is false for null.
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof ErrorResponse) {
                ErrorResponse errorResponse = (ErrorResponse) item;
                result.add(errorResponse);
            } else {
                replace = true;
            }
        }
        // shareWith receives the source list and that flag; e.g. a source of [r1, "x", r2] leaves
        // result holding [r1, r2] with replace true.
        result.shareWith(list, replace);
        return result;
    }
    
    
    // Member Methods
    
    public final void add(ErrorResponse item)
    { getUntypedList().add(item); }
    
    public final ErrorResponseList addThis(ErrorResponse item)
    {
        add(item);
        return this;
    }
    
    public final void addAll(ErrorResponseList list)
    { getUntypedList().addAll(list.getUntypedList()); }
    
    public final ErrorResponseList copy()
    {
        // Delegates to slice(0): start at the first element, with the end left at
        // Integer.MAX_VALUE.
        return slice(0);
    }
    
    public final ErrorResponseList filter(Function1<ErrorResponse, Boolean> predicate)
    {
        int n = length();
        // The capacity asked for up front is the length capped at 4, e.g. 2 for a two-item list
        // and 4 for a ten-item list; the cap does not limit how many matches are added.
        if (n > (1 << 2)) n = (1 << 2);
        ErrorResponseList result = new ErrorResponseList(n);
        ErrorResponseList item_list = this;
        {
            // The predicate is called once per element in index order, so kept elements keep their
            // relative order.
            int item_count = item_list.length();
            for(int item_index = 0; item_index < item_count; ++item_index) {
                ErrorResponse item = item_list.get(item_index);
                if (predicate.call(item)) {
                    result.add(item);
                    
                }
            }
        }
        return result;
    }
    
    public final ErrorResponse first()
    { return Any_as_data_ErrorResponse.cast(getUntypedList().first()); }
    
    public static ErrorResponseList from(List<ErrorResponse> list)
    {
        // The java.util.List is wrapped and converted to an untyped list first, then sent through
        // share, so its elements go through the same type test.
        return share(new GenericList<ErrorResponse>(list).toAnyList());
    }
    
    public final ErrorResponse get(int index)
    { return Any_as_data_ErrorResponse.cast(getUntypedList().get(index)); }
    
    public final boolean includes(ErrorResponse item)
    { return indexOf(item) != -1; }
    
    public final int indexOf(ErrorResponse item)
    { return indexOf(item, 0); }
    
    public final int indexOf(ErrorResponse item, int start)
    { return getUntypedList().indexOf(item, start); }
    
    public final void insertAll(int index, ErrorResponseList list)
    { getUntypedList().insertAll(index, list.getUntypedList()); }
    
    public final void insertAt(int index, ErrorResponse item)
    { getUntypedList().insertAt(index, item); }
    
    public final ErrorResponse last()
    { return Any_as_data_ErrorResponse.cast(getUntypedList().last()); }
    
    // Integer.MAX_VALUE, the largest int, is passed as start so the search begins from the far end
    // of the list.
    public final int lastIndexOf(ErrorResponse item)
    { return lastIndexOf(item, Integer.MAX_VALUE); }
    
    public final int lastIndexOf(ErrorResponse item, int start)
    { return getUntypedList().lastIndexOf(item, start); }
    
    public final void set(int index, ErrorResponse item)
    { getUntypedList().set(index, item); }
    
    public final ErrorResponse single()
    { return Any_as_data_ErrorResponse.cast(getUntypedList().single()); }
    
    public final ErrorResponseList slice(int start)
    { return slice(start, Integer.MAX_VALUE); }
    
    public final ErrorResponseList slice(int start, int end) {
        UntypedList list = getUntypedList();
        // start and end are normalized by the untyped list before the copy. The new list asks for
        // exactly end - start slots, e.g. 2 for a normalized start of 1 and end of 3.
        start = list.startRange(start);
        end = list.endRange(end);
        ErrorResponseList result = new ErrorResponseList(end - start);
        result.getUntypedList().addRange(list, start, end);
        return result;
    }
    
    // Override Methods
    
    public List<ErrorResponse> toGeneric()
    {
        return new GenericList<ErrorResponse>(this);
    }
    
    @Override
    public Iterator<ErrorResponse> iterator()
    {
        // Each call wraps the list in a new GenericList, which is what lets for-each loops walk
        // it.
        return toGeneric().iterator();
    }
    
}

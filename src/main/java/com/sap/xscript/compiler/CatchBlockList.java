package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;

import java.util.Iterator;
import java.util.List;

/**
 * Typed list of CatchBlock on top of ListBase's untyped storage. Each accessor delegates to
 * getUntypedList and casts results back through Any_as_compiler_CatchBlock. copy, slice, filter
 * and of build fresh lists. share copies matching items into a new list and passes the source to
 * shareWith. iterator and toGeneric expose the contents as a java.util.List through GenericList.
 */
public class CatchBlockList extends com.sap.xscript.data.ListBase implements Iterable<CatchBlock> {

    public static final CatchBlockList empty = new CatchBlockList(Integer.MIN_VALUE);

    public CatchBlockList() {
        this(4);
    }

    public CatchBlockList(int capacity) {
        super(capacity);
    }

    public final void add(CatchBlock item) {
        getUntypedList().add(item);
    }

    public final void addAll(CatchBlockList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final CatchBlockList addThis(CatchBlock item) {
        add(item);
        return this;
    }

    public final CatchBlockList copy() {
        return slice(0);
    }

    public final CatchBlockList filter(Function1<CatchBlock, Boolean> predicate) {
        // Only the initial capacity is capped at 4, so large lists do not preallocate. Matches
        // beyond four are still added.
        int n = length();
        if (n > 4) {
            n = 4;
        }
        CatchBlockList result = new CatchBlockList(n);
        CatchBlockList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            CatchBlock item = item_list.get(item_index);
            if (predicate.call(item)) result.add(item);
        }
        return result;
    }

    public final CatchBlock first() {
        return Any_as_compiler_CatchBlock.cast(getUntypedList().first());
    }

    /**
     * The java.util.List goes through GenericList.toAnyList and then share, so it gets the same
     * filtering and sharing.
     */
    public static CatchBlockList from(List<CatchBlock> list) {
        return share(new GenericList(list).toAnyList());
    }

    public final CatchBlock get(int index) {
        return Any_as_compiler_CatchBlock.cast(getUntypedList().get(index));
    }

    public final boolean includes(CatchBlock item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(CatchBlock item) {
        return indexOf(item, 0);
    }

    public final int indexOf(CatchBlock item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, CatchBlockList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, CatchBlock item) {
        getUntypedList().insertAt(index, item);
    }

    public java.util.Iterator<CatchBlock> iterator() {
        return toGeneric().iterator();
    }

    public final CatchBlock last() {
        return Any_as_compiler_CatchBlock.cast(getUntypedList().last());
    }

    public final int lastIndexOf(CatchBlock item) {
        // Passing Integer.MAX_VALUE as the start puts the whole list in range of the backward
        // search.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(CatchBlock item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static CatchBlockList of(CatchBlock... items) {
        // Capacity equals the argument count, and items keep their argument order.
        CatchBlockList rest_items = new CatchBlockList(items.length);
        for (CatchBlock items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, CatchBlock item) {
        getUntypedList().set(index, item);
    }

    /**
     * Items that are not CatchBlock instances are left out of the result. Their presence sets
     * replace, which is then handed to shareWith along with the source list.
     */
    public static CatchBlockList share(com.sap.xscript.data.ListBase list) {
        com.sap.xscript.core.UntypedList items = list.getUntypedList();
        int n = items.length();
        CatchBlockList result = new CatchBlockList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof CatchBlock) {
                CatchBlock var_item = (CatchBlock) item;
                result.add(var_item);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final CatchBlock single() {
        return Any_as_compiler_CatchBlock.cast(getUntypedList().single());
    }

    public final CatchBlockList slice(int start) {
        // The end of Integer.MAX_VALUE is normalised by endRange, so slice(0), used by copy, takes
        // every item.
        return slice(start, Integer.MAX_VALUE);
    }

    public final CatchBlockList slice(int start, int end) {
        com.sap.xscript.core.UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        // startRange and endRange normalise the bounds first, so the new list's capacity is
        // exactly the number of items copied.
        CatchBlockList result = new CatchBlockList((endIndex - startIndex));
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    public List<CatchBlock> toGeneric() {
        return new GenericList(this);
    }
}

/*
 * Typed list of VerbatimCode stored in ListBase's untyped list, with each read cast through
 * Any_as_compiler_VerbatimCode. share builds a typed list from another ListBase, copy and slice
 * create new lists over index ranges, and iteration goes through a GenericList wrapper.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class VerbatimCodeList extends ListBase implements Iterable<VerbatimCode> {

    public static final VerbatimCodeList empty = new VerbatimCodeList(Integer.MIN_VALUE);

    /**
     * Default initial capacity is 4.
     */
    public VerbatimCodeList() {
        this(4);
    }

    public VerbatimCodeList(int capacity) {
        super(capacity);
    }

    public final void add(VerbatimCode item) {
        getUntypedList().add(item);
    }

    public final void addAll(VerbatimCodeList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final VerbatimCodeList addThis(VerbatimCode item) {
        add(item);
        return this;
    }

    public final VerbatimCodeList copy() {
        return slice(0);
    }

    /**
     * The initial capacity is capped at 4 whatever the length, so a 10-item list starts its result
     * at capacity 4. Items keep their order.
     */
    public final VerbatimCodeList filter(Function1<VerbatimCode,Boolean> predicate) {
        int n = length();
        if (n > 4) n = 4;

        VerbatimCodeList result = new VerbatimCodeList(n);

        VerbatimCodeList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index += 1) {
            VerbatimCode item = item_list.get(item_index);

            if (predicate.call(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public final VerbatimCode first() {
        return Any_as_compiler_VerbatimCode.cast(getUntypedList().first());
    }

    /**
     * Wraps the Java list as an untyped list and shares it through share.
     */
    public static VerbatimCodeList from(List<VerbatimCode> list) {
        return share(new GenericList<VerbatimCode>(list).toAnyList());
    }

    public final VerbatimCode get(int index) {
        return Any_as_compiler_VerbatimCode.cast(getUntypedList().get(index));
    }

    public final boolean includes(VerbatimCode item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(VerbatimCode item) {
        return indexOf(item, 0);
    }

    public final int indexOf(VerbatimCode item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, VerbatimCodeList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, VerbatimCode item) {
        getUntypedList().insertAt(index, item);
    }

    public Iterator<VerbatimCode> iterator() {
        return toGeneric().iterator();
    }

    public final VerbatimCode last() {
        return Any_as_compiler_VerbatimCode.cast(getUntypedList().last());
    }

    /**
     * Passes Integer.MAX_VALUE as the start so the search begins beyond any real index.
     */
    public final int lastIndexOf(VerbatimCode item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(VerbatimCode item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static VerbatimCodeList of(VerbatimCode... items) {
        VerbatimCodeList rest_items = new VerbatimCodeList(items.length);
        for (VerbatimCode items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, VerbatimCode item) {
        getUntypedList().set(index, item);
    }

    /**
     * Copies only VerbatimCode items into the new list and skips the rest. If any item was
     * skipped, replace is true when sharing with the source list.
     */
    public static VerbatimCodeList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        VerbatimCodeList result = new VerbatimCodeList(n);
        boolean replace = false;
        for (int i = 0; i < n; i += 1) {
            Object item = items.get(i);

            if (item instanceof VerbatimCode) {
                VerbatimCode typed = (VerbatimCode)item;
                result.add(typed);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final VerbatimCode single() {
        return Any_as_compiler_VerbatimCode.cast(getUntypedList().single());
    }

    /**
     * Integer.MAX_VALUE as the end stands for "to the end of the list", which endRange turns into
     * an index.
     */
    public final VerbatimCodeList slice(int start) {
        return slice(start, Integer.MAX_VALUE); 
    }

    /**
     * startRange and endRange turn the arguments into indices, and their difference sizes the new
     * list. copy uses slice(0) for a full copy.
     */
    public final VerbatimCodeList slice(int start, int end) {
        UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        VerbatimCodeList result = new VerbatimCodeList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    /**
     * Wraps this list rather than copying its items up front.
     */
    public List<VerbatimCode> toGeneric() {
        return new GenericList<VerbatimCode>(this);
    }
}

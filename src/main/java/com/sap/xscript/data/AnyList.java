/*
 * Keeps arbitrary objects in the untyped list inherited from ListBase, with the same add, search,
 * slice, filter and share operations as the typed lists. Reads pass through ObjectAsAny.cast, and
 * share admits only the items that ObjectIsAny.check accepts. AnnotationTermList.from and
 * EntryList.from use GenericList.toAnyList to get an intermediate list before running their own
 * share.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.ObjectAsAny;
import com.sap.xscript.core.ObjectIsAny;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AnyList extends ListBase implements Iterable<Object> {
    public AnyList() {
        this(4);
    }

    public AnyList(int capacity) {
        super(capacity);
    }

    public final void add(Object item) {
        getUntypedList().add(item);
    }

    public final void addAll(AnyList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final AnyList addThis(Object item) {
        add(item);
        return this;
    }

    public final AnyList copy() {
        return slice(0);
    }

    /**
     * Filters into a new list with a starting capacity of at most 4, for example 3 for a 3-item
     * list and 4 for a 100-item list, keeping matching items in order.
     */
    public final AnyList filter(Function1<Object, Boolean> predicate) {
        int capacity = length();
        AnyList result = new AnyList(capacity > 4 ? 4 : capacity);

        AnyList item_list = this;
        for (int item_index = 0, item_count = item_list.length(); item_index < item_count; item_index++) {
            Object item = item_list.get(item_index);
            if (predicate.call(item).booleanValue()) {
                result.add(item);
            }
        }

        return result;
    }

    public final Object first() {
        return ObjectAsAny.cast(getUntypedList().first());
    }

    /**
     * Wraps the Java list and runs it through share, so any items that ObjectIsAny.check rejects
     * are left out.
     */
    public static AnyList from(List<Object> list) {
        return AnyList.share(new GenericList<Object>(list).toAnyList());
    }

    public final Object get(int index) {
        return ObjectAsAny.cast(getUntypedList().get(index));
    }

    public final boolean includes(Object item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(Object item) {
        return indexOf(item, 0);
    }

    public final int indexOf(Object item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, AnyList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, Object item) {
        getUntypedList().insertAt(index, item);
    }

    public Iterator<Object> iterator() {
        return toGeneric().iterator();
    }

    public final Object last() {
        return ObjectAsAny.cast(getUntypedList().last());
    }

    public final int lastIndexOf(Object item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(Object item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static AnyList of(Object... items) {
        AnyList list = new AnyList(items.length);
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    public final void set(int index, Object item) {
        getUntypedList().set(index, item);
    }

    /**
     * Copies, in order, each item that ObjectIsAny.check accepts. replace turns true as soon as
     * one item is rejected, and it is handed to shareWith together with the source list.
     */
    public static AnyList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int length = items.length();
        AnyList result = new AnyList(length);
        boolean replace = false;
        for (int index = 0; index < length; index++) {
            Object item = items.get(index);
            if (ObjectIsAny.check(item)) {
                result.add(item);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final Object single() {
        return ObjectAsAny.cast(getUntypedList().single());
    }

    public final AnyList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * The bounds pass through startRange and endRange, and the slice is a new list sized exactly
     * to the copied range; copy is slice(0).
     */
    public final AnyList slice(int start, int end) {
        UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        AnyList sliced = new AnyList(endIndex - startIndex);
        sliced.getUntypedList().addRange(list, startIndex, endIndex);
        return sliced;
    }

    /**
     * Wraps this list in a new GenericList; iterator obtains its iterator from that wrapper.
     */
    public List<Object> toGeneric() {
        return new GenericList<Object>(this);
    }

    /**
     * Shared instance created with Integer.MIN_VALUE as its capacity.
     */
    public static final AnyList empty = new AnyList(Integer.MIN_VALUE);
}

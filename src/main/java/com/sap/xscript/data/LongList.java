/*
 * Stores long values in an untyped list by boxing each one as a LongValue and unboxing it with
 * LongValue.unwrap on reads, so callers work only with primitive long. share and from convert
 * other lists by keeping only their LongValue items. sorted, toSet and toDynamic derive new
 * collections without changing this one. copy is slice(0), and sorted sorts such a copy in place.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class LongList extends ListBase implements Iterable<Long> {

    public static final LongList empty = new LongList(Integer.MIN_VALUE);

    public LongList() {
        this(4);
    }

    public LongList(int capacity) {
        super(capacity);
    }

    public final void add(long item) {
        // Boxing goes through LongValue.of, so the stored number is whatever its truncateIfNeeded
        // step returns.
        getUntypedList().add(LongValue.of(item));
    }

    public final void addAll(LongList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final LongList addThis(long item) {
        add(item);
        return this;
    }

    public final LongList copy() {
        return slice(0);
    }

    public final LongList filter(Function1<Long, Boolean> predicate) {
        int n = length();
        // Capacity capped at 4, so the result starts small however long the source is.
        if (n > 4) n = 4;
        LongList result = new LongList(n);
        LongList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            long item = item_list.get(item_index);
            if (predicate.call(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public final long first() {
        // unwrap throws a CastException if the stored item is not a LongValue.
        return LongValue.unwrap(getUntypedList().first());
    }

    public static LongList from(List<Long> list) {
        // GenericList.OfLong adapts the Java list of boxed Longs, and share then keeps only
        // LongValue items.
        return share(new GenericList.OfLong(list).toAnyList());
    }

    public final long get(int index) {
        return LongValue.unwrap(getUntypedList().get(index));
    }

    public final boolean includes(long item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(long item) {
        return indexOf(item, 0);
    }

    public final int indexOf(long item, int start) {
        // The search value is a newly boxed object, so it can match a stored item only through
        // value equality, never identity.
        return getUntypedList().indexOf(LongValue.of(item), start);
    }

    public final void insertAll(int index, LongList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, long item) {
        getUntypedList().insertAt(index, LongValue.of(item));
    }

    @Override
    public Iterator<Long> iterator() {
        return toGeneric().iterator();
    }

    public final long last() {
        return LongValue.unwrap(getUntypedList().last());
    }

    public final int lastIndexOf(long item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(long item, int start) {
        return getUntypedList().lastIndexOf(LongValue.of(item), start);
    }

    public static LongList of(long... items) {
        LongList rest_items = new LongList(items.length);
        for (long items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, long item) {
        getUntypedList().set(index, LongValue.of(item));
    }

    public static LongList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        LongList result = new LongList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof LongValue) {
                long var_item = LongValue.unwrap(item);
                result.add(var_item);
            } else {
                // replace is set when any source item is not a LongValue and is handed to
                // shareWith.
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final long single() {
        return LongValue.unwrap(getUntypedList().single());
    }

    public final LongList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public final LongList slice(int start, int end) {
        UntypedList list = getUntypedList();
        int var_start = list.startRange(start);
        int var_end = list.endRange(end);
        LongList result = new LongList(var_end - var_start);
        result.getUntypedList().addRange(list, var_start, var_end);
        return result;
    }

    public LongList sorted() {
        // Sorts a copy, leaving this list's order unchanged.
        LongList result = copy();
        result.sort();
        return result;
    }

    @Override
    public ListBase toDynamic() {
        return DataValueList.share(this).withItemType(BasicType.LONG);
    }

    public List<Long> toGeneric() {
        return new GenericList.OfLong(this);
    }

    public LongSet toSet() {
        // Sized to the list length; duplicate values collapse, so the set may end up smaller, for
        // example 1, 1, 2 gives two members.
        LongSet result = new LongSet(this.length());
        LongList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            long item = item_list.get(item_index);
            result.add(item);
        }
        return result;
    }
}

/*
 * Wraps an untyped list from ListBase as a list of LocalTime values: writes store items directly,
 * and reads cast each item back through Any_as_data_LocalTime. share builds a typed list from any
 * ListBase by keeping only LocalTime items and linking the result to the source through shareWith.
 * from, toDynamic and iterator bridge to Java lists and to the dynamic DataValueList, and copy
 * goes through slice, so it yields a new list sized to the copied span.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class LocalTimeList extends ListBase implements Iterable<LocalTime> {

    public static final LocalTimeList empty = new LocalTimeList(Integer.MIN_VALUE);

    public LocalTimeList() {
        this(4);
    }

    public LocalTimeList(int capacity) {
        super(capacity);
    }

    public final void add(LocalTime item) {
        getUntypedList().add(item);
    }

    public final void addAll(LocalTimeList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final LocalTimeList addThis(LocalTime item) {
        add(item);
        return this;
    }

    public final LocalTimeList copy() {
        return slice(0);
    }

    public final LocalTimeList filter(Function1<LocalTime, Boolean> predicate) {
        // Starting capacity is capped at 4, so the result starts small however long the source is.
        int n = length();
        if (n > 4) n = 4;
        LocalTimeList result = new LocalTimeList(n);
        LocalTimeList item_list = this;
        int item_count = item_list.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            LocalTime item = item_list.get(item_index);
            // Accepted items are appended one by one and keep their original order.
            if (predicate.call(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public final LocalTime first() {
        return Any_as_data_LocalTime.cast(getUntypedList().first());
    }

    /**
     * Adapts the Java list through GenericList and then applies share; null entries fail the
     * instanceof test in share and are left out.
     */
    public static LocalTimeList from(List<LocalTime> list) {
        return share(new GenericList<LocalTime>(list).toAnyList());
    }

    public final LocalTime get(int index) {
        return Any_as_data_LocalTime.cast(getUntypedList().get(index));
    }

    public final boolean includes(LocalTime item) {
        // An item is included when indexOf finds a position, and -1 means absent.
        return indexOf(item) != -1;
    }

    public final int indexOf(LocalTime item) {
        return indexOf(item, 0);
    }

    public final int indexOf(LocalTime item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, LocalTimeList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, LocalTime item) {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<LocalTime> iterator() {
        return toGeneric().iterator();
    }

    public final LocalTime last() {
        return Any_as_data_LocalTime.cast(getUntypedList().last());
    }

    public final int lastIndexOf(LocalTime item) {
        // The backward search starts at Integer.MAX_VALUE, so every index lies at or before the
        // start.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(LocalTime item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static LocalTimeList of(LocalTime... items) {
        // Capacity matches the argument count exactly.
        LocalTimeList rest_items = new LocalTimeList(items.length);
        for (LocalTime items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, LocalTime item) {
        getUntypedList().set(index, item);
    }

    public static LocalTimeList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        LocalTimeList result = new LocalTimeList(n);
        // replace becomes true as soon as any source item is not a LocalTime, and it is passed to
        // shareWith together with the source list.
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof LocalTime) {
                LocalTime var_item = (LocalTime) item;
                result.add(var_item);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final LocalTime single() {
        return Any_as_data_LocalTime.cast(getUntypedList().single());
    }

    public final LocalTimeList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public final LocalTimeList slice(int start, int end) {
        UntypedList list = getUntypedList();
        // start and end are normalized by startRange and endRange before use, and the result is
        // sized to the exact span; copy relies on slice(0), which passes Integer.MAX_VALUE as the
        // end.
        int var_start = list.startRange(start);
        int var_end = list.endRange(end);
        LocalTimeList result = new LocalTimeList(var_end - var_start);
        result.getUntypedList().addRange(list, var_start, var_end);
        return result;
    }

    @Override
    public ListBase toDynamic() {
        // Exposes the same items as a DataValueList tagged with the LOCAL_TIME item type.
        return DataValueList.share(this).withItemType(BasicType.LOCAL_TIME);
    }

    public List<LocalTime> toGeneric() {
        // iterator goes through this wrapper.
        return new GenericList<LocalTime>(this);
    }
}

/*
 * A typed list of LocalDateTime values kept in the untyped storage that ListBase provides. Each
 * accessor reads or writes through getUntypedList(), and items are cast back with
 * Any_as_data_LocalDateTime when read. Copies and slices build new lists with addRange. share
 * instead builds a typed list from another ListBase's items and then calls shareWith with that
 * list. iterator goes through toGeneric, which wraps this list in a GenericList, while toDynamic
 * hands the list to DataValueList.share with the LOCAL_DATE_TIME item type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class LocalDateTimeList extends ListBase implements Iterable<LocalDateTime> {

    public static final LocalDateTimeList empty = new LocalDateTimeList(Integer.MIN_VALUE);

    public LocalDateTimeList() {
        this(4);
    }

    public LocalDateTimeList(int capacity) {
        super(capacity);
    }

    public final void add(LocalDateTime item) {
        getUntypedList().add(item);
    }

    public final void addAll(LocalDateTimeList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final LocalDateTimeList addThis(LocalDateTime item) {
        add(item);
        return this;
    }

    public final LocalDateTimeList copy() {
        return slice(0);
    }

    public final LocalDateTimeList filter(Function1<LocalDateTime, Boolean> predicate) {
        int n = length();
        // The result's starting capacity is capped at 4 because the number of items that pass the
        // predicate is unknown. For example, a 100-item list starts its result at capacity 4, not
        // 100.
        if (n > 4) {
            n = 4;
        }
        LocalDateTimeList result = new LocalDateTimeList(n);
        LocalDateTimeList item_list = this;
        int item_count = item_list.length();
        // Items are tested in index order, so the result keeps the source order. The predicate's
        // Boolean result is unboxed, so it must not return null.
        for (int item_index = 0; item_index < item_count; item_index++) {
            LocalDateTime item = item_list.get(item_index);
            if (predicate.call(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public final LocalDateTime first() {
        return Any_as_data_LocalDateTime.cast(getUntypedList().first());
    }

    public static LocalDateTimeList from(List<LocalDateTime> list) {
        return share(new GenericList<>(list).toAnyList());
    }

    public final LocalDateTime get(int index) {
        return Any_as_data_LocalDateTime.cast(getUntypedList().get(index));
    }

    public final boolean includes(LocalDateTime item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(LocalDateTime item) {
        return indexOf(item, 0);
    }

    public final int indexOf(LocalDateTime item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, LocalDateTimeList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, LocalDateTime item) {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<LocalDateTime> iterator() {
        return toGeneric().iterator();
    }

    public final LocalDateTime last() {
        return Any_as_data_LocalDateTime.cast(getUntypedList().last());
    }

    public final int lastIndexOf(LocalDateTime item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(LocalDateTime item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static LocalDateTimeList of(LocalDateTime... items) {
        // Capacity equals the number of arguments, and items are added in argument order.
        LocalDateTimeList rest_items = new LocalDateTimeList(items.length);
        for (LocalDateTime items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, LocalDateTime item) {
        getUntypedList().set(index, item);
    }

    public static LocalDateTimeList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        LocalDateTimeList result = new LocalDateTimeList(n);
        // replace becomes true when any source item is not a LocalDateTime, null included. Such
        // items are left out of result, and the flag is passed to shareWith together with the
        // source list. For example, [dt1, "x", dt2] gives a two-item result with replace true.
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof LocalDateTime) {
                LocalDateTime typedItem = (LocalDateTime)item;
                result.add(typedItem);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final LocalDateTime single() {
        return Any_as_data_LocalDateTime.cast(getUntypedList().single());
    }

    public final LocalDateTimeList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public final LocalDateTimeList slice(int start, int end) {
        UntypedList list = getUntypedList();
        // startRange and endRange turn start and end into indices of list. copy passes 0 and
        // Integer.MAX_VALUE, so its result holds every item. The capacity endIndex - startIndex
        // equals the number of items copied by addRange.
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        LocalDateTimeList result = new LocalDateTimeList(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    @Override
    public ListBase toDynamic() {
        return DataValueList.share(this).withItemType(BasicType.LOCAL_DATE_TIME);
    }

    public List<LocalDateTime> toGeneric() {
        return new GenericList<>(this);
    }

}

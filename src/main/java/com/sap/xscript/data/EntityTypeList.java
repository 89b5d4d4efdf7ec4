/*
 * A typed list of EntityType values built on the untyped storage kept by ListBase. Every accessor
 * reads or writes getUntypedList() and casts results back through Any_as_data_EntityType.cast.
 * Copies, slices, filtered lists and sorted lists are new lists filled from the receiver, so the
 * receiver is left as it was. Elements from other lists come in through share, and the nested
 * SortBy comparer supplies ordering by getName.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntityTypeList extends ListBase implements Iterable<EntityType> {
    public EntityTypeList() {
        this(4);
    }

    public EntityTypeList(int capacity) {
        super(capacity);
    }

    public final void add(EntityType item) {
        getUntypedList().add(item);
    }

    public final void addAll(EntityTypeList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final EntityTypeList addThis(EntityType item) {
        add(item);
        return this;
    }

    public final EntityTypeList copy() {
        return slice(0);
    }

    public final EntityTypeList filter(Function1<EntityType, Boolean> predicate) {
        // The capacity hint is capped at 4 because the predicate may keep only a few items. For
        // example, a list of 10 items gives an initial capacity of 4, and every match is still
        // appended through add.
        int n = length();
        if (n > 4) n = 4;
        EntityTypeList result = new EntityTypeList(n);
        EntityTypeList item_list = this;
        for (int item_index = 0, item_count = item_list.length(); item_index < item_count; item_index++) {
            EntityType item = item_list.get(item_index);
            if (predicate.call(item)) result.add(item);
        }
        return result;
    }

    public final EntityType first() {
        return Any_as_data_EntityType.cast(getUntypedList().first());
    }

    public static EntityTypeList from(List<EntityType> list) {
        return share(new GenericList<EntityType>(list).toAnyList());
    }

    public final EntityType get(int index) {
        return Any_as_data_EntityType.cast(getUntypedList().get(index));
    }

    /**
     * Supplies name ordering as this list's comparer. The SortBy singleton keeps no state, so one
     * instance is shared by all lists.
     */
    @Override
    public Comparer getComparer() {
        return EntityTypeList.SortBy.singleton;
    }

    public final boolean includes(EntityType item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(EntityType item) {
        return indexOf(item, 0);
    }

    public final int indexOf(EntityType item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, EntityTypeList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, EntityType item) {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<EntityType> iterator() {
        return toGeneric().iterator();
    }

    public final EntityType last() {
        return Any_as_data_EntityType.cast(getUntypedList().last());
    }

    public final int lastIndexOf(EntityType item) {
        // Passes Integer.MAX_VALUE as the start, so no upper limit is set on where the backward
        // search begins.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(EntityType item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static EntityTypeList of(EntityType... items) {
        EntityTypeList items_$rest = new EntityTypeList(items.length);
        for (EntityType $item : items) items_$rest.add($item);
        return items_$rest;
    }

    public final void set(int index, EntityType item) {
        getUntypedList().set(index, item);
    }

    /**
     * Builds a new list holding only the elements of list that are EntityType instances, in their
     * original order. For example, [a, "x", b] yields [a, b] with replace set to true. The flag is
     * true when anything was skipped, and it is handed to shareWith together with the source list.
     */
    public static EntityTypeList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        EntityTypeList result = new EntityTypeList(n);
        boolean replace = false;
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            if (item instanceof EntityType) {
                EntityType $item = (EntityType) item;
                result.add($item);
            } else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        return result;
    }

    public final EntityType single() {
        return Any_as_data_EntityType.cast(getUntypedList().single());
    }

    public final EntityTypeList slice(int start) {
        // An end of Integer.MAX_VALUE leaves the range open at the end, which is how copy uses
        // slice(0) to take every element.
        return slice(start, Integer.MAX_VALUE);
    }

    public final EntityTypeList slice(int start, int end) {
        UntypedList list = getUntypedList();
        // Both bounds pass through startRange and endRange before use, and their difference sets
        // the exact capacity of the new list.
        int $start = list.startRange(start);
        int $end = list.endRange(end);
        EntityTypeList result = new EntityTypeList($end - $start);
        result.getUntypedList().addRange(list, $start, $end);
        return result;
    }

    public EntityTypeList sorted() {
        // Sorting a copy leaves the receiver's order untouched.
        EntityTypeList result = copy();
        result.sort();
        return result;
    }

    public List<EntityType> toGeneric() {
        return new GenericList<EntityType>(this);
    }

    static class SortBy extends Comparer {
        public static final EntityTypeList.SortBy singleton = new EntityTypeList.SortBy();

        @Override
        public int compare(Object left, Object right) {
            EntityType x = Any_as_data_EntityType.cast(left);
            EntityType y = Any_as_data_EntityType.cast(right);
            // Orders by getName, whereas EntityTypeMap keys its values by getLocalName.
            return StringFunction.compareTo(x.getName(), y.getName());
        }
    }

    /**
     * Built with the Integer.MIN_VALUE capacity. EntityTypeMap's constructor treats that same
     * value as a request to use its shared empty storage.
     */
    public static final EntityTypeList empty = new EntityTypeList(Integer.MIN_VALUE);

}

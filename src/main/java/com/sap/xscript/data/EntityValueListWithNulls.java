/*
 * Stores entity values on ListBase storage with the same list operations as EntityValueList,
 * except that every read goes through the nullable cast, so null slots can be read back. It has no
 * data type or query-result metadata. share keeps the items that pass the nullable entity check,
 * and EntityValueList.withNulls creates one of these over an existing untyped list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntityValueListWithNulls extends ListBase implements Iterable<EntityValue> {
    /**
     * Shared empty instance built with the Integer.MIN_VALUE capacity marker.
     */
    public static final EntityValueListWithNulls empty = new EntityValueListWithNulls(Integer.MIN_VALUE);

    public EntityValueListWithNulls() {
        this(4);
    }

    public EntityValueListWithNulls(int capacity) {
        super(capacity);
    }

    public final void add(EntityValue item) {
        getUntypedList().add(item);
    }

    public final void addAll(EntityValueListWithNulls list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public final EntityValueListWithNulls addThis(EntityValue item) {
        add(item);
        return this;
    }

    public final EntityValueListWithNulls copy() {
        return slice(0);
    }

    /**
     * Null slots are handed to the predicate like any other item, and the starting capacity of the
     * result is capped at 4.
     */
    public final EntityValueListWithNulls filter(Function1<EntityValue, Boolean> predicate) {
        int n = length();
        if (n > 4)
            n = 4;

        EntityValueListWithNulls result = new EntityValueListWithNulls(n);

        for (EntityValue item : this) {
            if (predicate.call(item))
                result.add(item);
        }

        return result;
    }

    /**
     * first, get, last and single all use the nullable cast, unlike their EntityValueList
     * counterparts.
     */
    public final EntityValue first() {
        return Any_asNullable_data_EntityValue.cast(getUntypedList().first());
    }

    /**
     * Wraps a Java list as an untyped list and shares it through share below.
     */
    public static EntityValueListWithNulls from(List<EntityValue> list) {
        return share(new GenericList<>(list).toAnyList());
    }

    public final EntityValue get(int index) {
        return Any_asNullable_data_EntityValue.cast(getUntypedList().get(index));
    }

    public final boolean includes(EntityValue item) {
        return indexOf(item) != -1;
    }

    public final int indexOf(EntityValue item) {
        return indexOf(item, 0);
    }

    public final int indexOf(EntityValue item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public final void insertAll(int index, EntityValueListWithNulls list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public final void insertAt(int index, EntityValue item) {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<EntityValue> iterator() {
        return toGeneric().iterator();
    }

    public final EntityValue last() {
        return Any_asNullable_data_EntityValue.cast(getUntypedList().last());
    }

    public final int lastIndexOf(EntityValue item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public final int lastIndexOf(EntityValue item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public static EntityValueListWithNulls of(EntityValue... items) {
        EntityValueListWithNulls rest_items = new EntityValueListWithNulls(items.length);
        for (EntityValue items_item : items) {
            rest_items.add(items_item);
        }
        return rest_items;
    }

    public final void set(int index, EntityValue item) {
        getUntypedList().set(index, item);
    }

    /**
     * An item is copied only if Any_isNullable_data_EntityValue.check accepts it; every rejected
     * item is left out and sets replace, which is then passed to shareWith.
     */
    public static EntityValueListWithNulls share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        EntityValueListWithNulls result = new EntityValueListWithNulls(n);

        boolean replace = false;

        for (int i = 0; i < n; i++) {
            Object item = items.get(i);

            if (Any_isNullable_data_EntityValue.check(item)) {
                EntityValue entityItem = (EntityValue) item;
                result.add(entityItem);
            } else {
                replace = true;
            }
        }

        result.shareWith(list, replace);
        return result;
    }

    public final EntityValue single() {
        return Any_asNullable_data_EntityValue.cast(getUntypedList().single());
    }

    public final EntityValueListWithNulls slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Turns the bounds into indices with startRange and endRange, then copies that span into a new
     * list sized to fit.
     */
    public final EntityValueListWithNulls slice(int start, int end) {
        UntypedList list = getUntypedList();
        int startIndex = list.startRange(start);
        int endIndex = list.endRange(end);
        EntityValueListWithNulls result = new EntityValueListWithNulls(endIndex - startIndex);
        result.getUntypedList().addRange(list, startIndex, endIndex);
        return result;
    }

    /**
     * Builds a new GenericList view over this list on each call; iterator relies on it.
     */
    public List<EntityValue> toGeneric() {
        return new GenericList<>(this);
    }
}

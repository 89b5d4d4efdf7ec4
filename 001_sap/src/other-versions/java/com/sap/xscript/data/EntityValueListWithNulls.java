/*
 * Offers the same typed, chainable wrapper over an inherited untyped list as EntityValueList,
 * except that every read uses the nullable cast, so null slots come back as null. share keeps each
 * item that passes the nullable EntityValue check, so a source containing nulls is shared without
 * losing them. Link, count and deferral metadata are copied from entity-list sources. slice and
 * copy produce separate lists of this same class. No list-level DataType is kept here.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntityValueListWithNulls extends EntityListBase implements Iterable<EntityValue>
{
    public static final EntityValueListWithNulls empty = new EntityValueListWithNulls(Integer.MIN_VALUE);

    public EntityValueListWithNulls() {
        this(4);
    }

    public EntityValueListWithNulls(int initial_capacity) {
        super(initial_capacity);
    }

    public EntityValueListWithNulls add(EntityValue item) {
        getUntypedList().add(item);
        return this;
    }

    public EntityValueListWithNulls addAll(EntityValueListWithNulls list) {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public EntityValueListWithNulls copy() {
        return slice(0);
    }

    public EntityValue first() {
        // Uses the nullable cast, so a null first item is returned as null.
        return Any_asNullable_xscript_data_EntityValue.cast(getUntypedList().first());
    }

    public EntityValue firstOrNull() {
        // Returns null both for an empty list and for a list whose first item is null, so the
        // result alone cannot tell these two cases apart.
        return isEmpty() ? null : first();
    }

    public EntityValue get(int index) {
        return Any_asNullable_xscript_data_EntityValue.cast(getUntypedList().get(index));
    }

    public boolean includes(EntityValue item) {
        return indexOf(item) != -1;
    }

    public int indexOf(EntityValue item) {
        return indexOf(item, 0);
    }

    public int indexOf(EntityValue item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public void insert(int index, EntityValue item) {
        getUntypedList().insert(index, item);
    }

    public void insertAll(int index, EntityValueListWithNulls list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public Iterator<EntityValue> iterator() {
        return toGeneric().iterator();
    }

    public EntityValue last() {
        return Any_asNullable_xscript_data_EntityValue.cast(getUntypedList().last());
    }

    public int lastIndexOf(EntityValue item) {
        // As in the non-null list, Integer.MAX_VALUE is handed on as the start index of the
        // backward search.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(EntityValue item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public EntityValue lastOrNull() {
        return isEmpty() ? null : last();
    }

    public EntityValue pop() {
        return Any_asNullable_xscript_data_EntityValue.cast(getUntypedList().pop());
    }

    public int push(EntityValue item) {
        return getUntypedList().push(item);
    }

    public EntityValueListWithNulls reverse() {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, EntityValue item) {
        getUntypedList().set(index, item);
    }

    public static EntityValueListWithNulls share(List<EntityValue> list) {
        // Goes through GenericList to get an untyped list, then applies the filtering share below.
        return share(new GenericList<>(list).toAnyList());
    }

    public static EntityValueListWithNulls share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        EntityValueListWithNulls result = new EntityValueListWithNulls(n);
        boolean replace = false;
        for (int i = 0; i < n; i += 1) {
            Object item = items.get(i);
            // This check admits null items, so they are kept in the result. Only items that fail
            // the check are dropped.
            if (Any_isNullable_xscript_data_EntityValue.check(item)) {
                EntityValue entityValue = (EntityValue)item;
                result.add(entityValue);
            }
            else {
                // replace is true exactly when at least one source item was left out of the
                // result.
                replace = true;
            }
        }
        result.shareWith(list, replace);
        if (list instanceof EntityListBase) {
            EntityListBase entityList = (EntityListBase)list;
            result.setDeferred(entityList.isDeferred());
            result.setChangedLinks(entityList.getChangedLinks());
            result.setDeltaLink(entityList.getDeltaLink());
            result.setNextLink(entityList.getNextLink());
            result.setReadLink(entityList.getReadLink());
            result.setTotalCount(entityList.getTotalCount());
        }
        return result;
    }

    public EntityValue shift() {
        return Any_asNullable_xscript_data_EntityValue.cast(getUntypedList().shift());
    }

    public EntityValue single() {
        return Any_asNullable_xscript_data_EntityValue.cast(getUntypedList().single());
    }

    public EntityValue singleOrNull() {
        // Returns null for any length other than one. For a one-item list it returns that item,
        // which may itself be null.
        return length() != 1 ? null : single();
    }

    public EntityValueListWithNulls slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public EntityValueListWithNulls slice(int fromIndex, int toIndex) {
        UntypedList list = getUntypedList();
        int start = list.startRange(fromIndex);
        int end = list.endRange(toIndex);
        EntityValueListWithNulls result = new EntityValueListWithNulls(end - start);
        // Copies the items from start up to end, as given by startRange and endRange, into a new
        // list of this class.
        result.getUntypedList().addRange(list, start, end);
        return result;
    }

    public EntityValueListWithNulls sort() {
        getUntypedList().sort();
        return this;
    }

    public List<EntityValue> toGeneric() {
        return new GenericList<EntityValue>(this);
    }

    public int unshift(EntityValue item) {
        return getUntypedList().unshift(item);
    }
}

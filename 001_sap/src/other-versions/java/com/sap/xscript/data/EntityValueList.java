/*
 * Holds entity values in an untyped list inherited from EntityListBase and offers typed operations
 * that cast each element on the way out. Mutators such as add, insert, set, reverse and sort
 * change this list, and several of them return it for chaining. slice, copy and the static share
 * methods build new lists instead. The share methods keep only the EntityValue items of a source
 * list and carry over paging and link metadata when the source is itself an entity list. A
 * list-level DataType starts as a list of the undefined entity type and can be replaced with
 * withType or withItemType.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntityValueList extends EntityListBase implements Iterable<EntityValue>
{
    public static final EntityValueList empty = new EntityValueList(Integer.MIN_VALUE);

    /**
     * Shared default for my_type. Each instance keeps this value until withType or withItemType
     * replaces it.
     */
    private static final DataType TYPE = DataType.listOf(EntityType.undefined);
    private DataType my_type = TYPE;

    public EntityValueList() {
        this(4);
    }

    public EntityValueList(int initial_capacity) {
        super(initial_capacity);
    }

    public EntityValueList add(EntityValue item) {
        getUntypedList().add(item);
        return this;
    }

    public EntityValueList addAll(EntityValueList list) {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /**
     * Stores the item exactly as add does. get reads through the non-nullable cast, so null slots
     * should be read back with getNullable.
     */
    public EntityValueList addNullable(EntityValue item) {
        getUntypedList().add(item);
        return this;
    }

    public EntityValueList copy() {
        return slice(0);
    }

    /**
     * Two null lists are equal, and a null list never equals a non-null one. Otherwise the lengths
     * must match and items are compared pairwise: null matches only null, and non-null pairs go
     * through EntityValue.equal. For example, [x, null] against [x, null] gives true, while [x,
     * null] against [x, y] returns false at index 1.
     */
    public static boolean equal(EntityValueList a, EntityValueList b) {
        if (a == null || b == null) {
            return (a == null) == (b == null);
        }
        int n = a.length();
        if (n != b.length()) {
            return false;
        }
        for (int i = 0; i < n; i += 1) {
            // getNullable is used so that null items reach the null checks below instead of going
            // through the non-nullable cast.
            EntityValue x = a.getNullable(i);
            EntityValue y = b.getNullable(i);
            if (x == null || y == null) {
                if ((x == null) != (y == null)) {
                    return false;
                }
            }
            else if (! EntityValue.equal(x, y)) {
                return false;
            }
        }
        return true;
    }

    public EntityValue first() {
        return Any_as_xscript_data_EntityValue.cast(getUntypedList().first());
    }

    public EntityValue firstOrNull() {
        // isEmpty is checked first so that first() is never called on an empty list. An empty list
        // yields null.
        return isEmpty() ? null : first();
    }

    public EntityValue get(int index) {
        return Any_as_xscript_data_EntityValue.cast(getUntypedList().get(index));
    }

    public DataType getDataType() {
        return my_type;
    }

    public EntityValue getNullable(int index) {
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

    public void insertAll(int index, EntityValueList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /**
     * Each call wraps this list in a new GenericList view and returns that view's iterator.
     */
    public Iterator<EntityValue> iterator() {
        return toGeneric().iterator();
    }

    public EntityValue last() {
        return Any_as_xscript_data_EntityValue.cast(getUntypedList().last());
    }

    public int lastIndexOf(EntityValue item) {
        // Integer.MAX_VALUE is passed as the start, so the caller puts no upper bound on the
        // backward search. Fitting it to the list length is left to the untyped list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(EntityValue item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public EntityValue lastOrNull() {
        return isEmpty() ? null : last();
    }

    public EntityValue pop() {
        return Any_as_xscript_data_EntityValue.cast(getUntypedList().pop());
    }

    public int push(EntityValue item) {
        return getUntypedList().push(item);
    }

    public EntityValueList reverse() {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, EntityValue item) {
        getUntypedList().set(index, item);
    }

    public void setNullable(int index, EntityValue item) {
        getUntypedList().set(index, item);
    }

    /**
     * Converts the Java list through GenericList to an untyped list, then filters it like the
     * ListBase overload.
     */
    public static EntityValueList share(List<EntityValue> list) {
        return share(new GenericList<>(list).toAnyList());
    }

    public static EntityValueList share(ListBase list) {
        UntypedList items = list.getUntypedList();
        int n = items.length();
        EntityValueList result = new EntityValueList(n);
        // Set to true once any item is not an EntityValue, and handed to shareWith. A null item
        // also sets it, because instanceof is false for null.
        boolean replace = false;
        for (int i = 0; i < n; i += 1) {
            Object item = items.get(i);
            if (item instanceof EntityValue) {
                EntityValue entityValue = (EntityValue)item;
                result.add(entityValue);
            }
            else {
                replace = true;
            }
        }
        result.shareWith(list, replace);
        // Only entity lists carry deferral, link and count metadata. For plain source lists the
        // result keeps its own defaults.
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

    public static EntityValueList shareNullable(List<EntityValue> list) {
        return shareNullable(new GenericList<>(list).toAnyList());
    }

    public static EntityValueList shareNullable(ListBase list) {
        return Share_withNullable_EntityValueList.call(list);
    }

    public EntityValue shift() {
        return Any_as_xscript_data_EntityValue.cast(getUntypedList().shift());
    }

    public EntityValue single() {
        return Any_as_xscript_data_EntityValue.cast(getUntypedList().single());
    }

    public EntityValue singleOrNull() {
        // Returns null for a length of 0 or of 2 and above. Only a one-item list reaches single().
        return length() != 1 ? null : single();
    }

    public EntityValueList slice(int start) {
        // Integer.MAX_VALUE is passed on as the end index, and endRange produces the end actually
        // used for the copy.
        return slice(start, Integer.MAX_VALUE);
    }

    public EntityValueList slice(int fromIndex, int toIndex) {
        UntypedList list = getUntypedList();
        int start = list.startRange(fromIndex);
        int end = list.endRange(toIndex);
        // Capacity is end minus start as returned by the range helpers. With start 1 and end 4 it
        // is 3.
        EntityValueList result = new EntityValueList(end - start);
        result.getUntypedList().addRange(list, start, end);
        return result;
    }

    public EntityValueList sort() {
        getUntypedList().sort();
        return this;
    }

    public List<EntityValue> toGeneric() {
        return new GenericList<EntityValue>(this);
    }

    public int unshift(EntityValue item) {
        return getUntypedList().unshift(item);
    }

    public EntityValueList withItemType(DataType type) {
        // Wraps the given item type in a list type, unlike withType, which stores the given type
        // as it is.
        my_type = DataType.listOf(type);
        return this;
    }

    public EntityValueListWithNulls withNulls() {
        // Builds a new EntityValueListWithNulls through its share method rather than reusing this
        // object.
        return EntityValueListWithNulls.share(this);
    }

    public EntityValueList withType(DataType type) {
        my_type = type;
        return this;
    }
}

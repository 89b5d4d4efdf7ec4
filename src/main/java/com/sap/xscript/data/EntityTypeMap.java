/*
 * A map from strings to EntityType values built over an UntypedMapFromString. Typed methods
 * forward to its WithString calls and cast values back with Any_as_data_EntityType.cast. Keys,
 * values and entries are copied out, in the storage's iteration order, into new StringList,
 * EntityTypeList or EntryList instances, and the sorted variants sort those copies. Entry pairs
 * one key with one value, EntryList is the typed list that carries Entry objects, and CompareKeys
 * orders entries by wrapping their keys in StringValue and delegating to a supplied comparer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

public class EntityTypeMap extends MapBase {
    /**
     * Starts as the shared empty storage. Only the constructor replaces it, and only when given a
     * real capacity.
     */
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

    public EntityTypeMap() {
        this(16);
    }

    public EntityTypeMap(int capacity) {
        // Integer.MIN_VALUE marks a map with no storage of its own, as the static empty instance
        // uses. Any other value allocates a new map with that capacity.
        if (capacity != Integer.MIN_VALUE) this._untyped = new UntypedMapFromString(capacity);
    }

    /**
     * Keys the value by getLocalName, while EntityTypeList sorts by getName. As a result,
     * sortedKeys and sortedValues can list the same types in different orders.
     */
    public void add(EntityType value) {
        set(value.getLocalName(), value);
    }

    public EntityTypeMap copy() {
        // Copies each key/value pair into a new map sized to this one. The EntityType objects are
        // shared by both maps, not duplicated.
        EntityTypeMap result = new EntityTypeMap(size());
        UntypedMapFromString $untyped = result._untyped;
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) $untyped.setWithString(iterator.getKey(), iterator.getValue());
        return result;
    }

    /**
     * Alias for remove; it returns remove's boolean unchanged.
     */
    public boolean delete(String key) {
        return remove(key);
    }

    public EntryList entries() {
        // Wraps each pair in a new Entry through _new1, in iteration order. An Entry holds its own
        // key and value fields, so changing one later does not alter the map.
        EntryList list = new EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            String key = iterator.getKey();
            EntityType value = Any_as_data_EntityType.cast(iterator.getValue());
            Entry $new = _new1(value, key);
            list.add($new);
        }
        return list;
    }

    public EntityType get(String key) {
        Object value = _untyped.getWithString(key);
        // A null result from getWithString is returned as null directly instead of being passed to
        // the cast.
        return value != null ? Any_as_data_EntityType.cast(value) : null;
    }

    /**
     * Unlike get, leaves the handling of a missing key to getRequiredWithString.
     */
    public EntityType getRequired(String key) {
        return Any_as_data_EntityType.cast(_untyped.getRequiredWithString(key));
    }

    @Override
    public UntypedMap getUntypedMap() {
        return _untyped;
    }

    public boolean has(String key) {
        return _untyped.hasWithString(key);
    }

    public StringList keys() {
        // Key order follows copyKeysTo; sortedKeys gives sorted order.
        StringList result = new StringList(size());
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }

    public boolean remove(String key) {
        return _untyped.removeWithString(key);
    }

    public void set(String key, EntityType value) {
        _untyped.setWithString(key, value);
    }

    public EntityTypeMap setThis(String key, EntityType value) {
        set(key, value);
        return this;
    }

    public EntryList sortedEntries() {
        EntryList entries = entries();
        // Sorts by key with StringList's comparer. CompareKeys wraps each Entry key in
        // StringValue, so that comparer is given string values rather than Entry objects.
        entries.sortWith(_new2(StringList.empty.getComparer()));
        return entries;
    }

    public StringList sortedKeys() {
        return keys().sorted();
    }

    public EntityTypeList sortedValues() {
        // Sorted by getName through EntityTypeList.SortBy, not by the map keys.
        return values().sorted();
    }

    public EntityTypeList values() {
        EntityTypeList result = new EntityTypeList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }

    /**
     * Fills a new Entry. The parameters come in the order value, then key.
     */
    private static Entry _new1(EntityType value, String key) {
        Entry $new = new Entry();
        $new.setValue(value);
        $new.setKey(key);
        return $new;
    }

    /**
     * Sets the comparer that CompareKeys.compare delegates to. sortedEntries always builds its
     * CompareKeys through this helper.
     */
    private static EntityTypeMap.CompareKeys _new2(Comparer comparer) {
        EntityTypeMap.CompareKeys $new = new EntityTypeMap.CompareKeys();
        $new.setComparer(comparer);
        return $new;
    }

    /**
     * Compares two Entry objects only by their keys and ignores the values.
     */
    static class CompareKeys extends Comparer {
        private Comparer comparer_;

        @Override
        public int compare(Object left, Object right) {
            EntityTypeMap.Entry a = Any_as_data_EntityTypeMap_Entry.cast(left);
            EntityTypeMap.Entry b = Any_as_data_EntityTypeMap_Entry.cast(right);
            return getComparer().compare(StringValue.of(a.getKey()), StringValue.of(b.getKey()));
        }

        public final Comparer getComparer() {
            // Reads comparer_ through CheckProperty.isDefined under the property name "comparer".
            return CheckProperty.isDefined(this, "comparer", comparer_);
        }

        public final void setComparer(Comparer value) {
            comparer_ = value;
        }
    }

    /**
     * The key starts as the empty string and the value starts unset. getValue reads the value
     * through CheckProperty.isDefined under the name "value".
     */
    public static class Entry {
        private String key_ = "";

        private EntityType value_;

        public final String getKey() {
            return key_;
        }

        public final EntityType getValue() {
            return CheckProperty.isDefined(this, "value", value_);
        }

        public final void setKey(String value) {
            key_ = value;
        }

        public final void setValue(EntityType value) {
            value_ = value;
        }
    }

    /**
     * A typed list of Entry objects over ListBase storage that mirrors EntityTypeList's operations
     * but has no comparer or sorted method of its own. sortedEntries orders it with sortWith and
     * CompareKeys instead.
     */
    public static class EntryList extends ListBase implements Iterable<Entry> {
        public EntryList() {
            this(4);
        }

        public EntryList(int capacity) {
            super(capacity);
        }

        public final void add(EntityTypeMap.Entry item) {
            getUntypedList().add(item);
        }

        public final void addAll(EntityTypeMap.EntryList list) {
            getUntypedList().addAll(list.getUntypedList());
        }

        public final EntityTypeMap.EntryList addThis(EntityTypeMap.Entry item) {
            add(item);
            return this;
        }

        public final EntityTypeMap.EntryList copy() {
            return slice(0);
        }

        public final EntityTypeMap.EntryList filter(Function1<EntityTypeMap.Entry, Boolean> predicate) {
            int n = length();
            // The capacity hint is capped at 4 as in EntityTypeList.filter, so 10 entries start
            // the result at capacity 4, and matches are still appended.
            if (n > 4) n = 4;
            EntityTypeMap.EntryList result = new EntityTypeMap.EntryList(n);
            EntityTypeMap.EntryList item_list = this;
            for (int item_index = 0, item_count = item_list.length(); item_index < item_count; item_index++) {
                EntityTypeMap.Entry item = item_list.get(item_index);
                if (predicate.call(item)) result.add(item);
            }
            return result;
        }

        public final EntityTypeMap.Entry first() {
            return Any_as_data_EntityTypeMap_Entry.cast(getUntypedList().first());
        }

        public static EntityTypeMap.EntryList from(List<EntityTypeMap.Entry> list) {
            return share(new GenericList<EntityTypeMap.Entry>(list).toAnyList());
        }

        public final EntityTypeMap.Entry get(int index) {
            return Any_as_data_EntityTypeMap_Entry.cast(getUntypedList().get(index));
        }

        public final boolean includes(EntityTypeMap.Entry item) {
            return indexOf(item) != -1;
        }

        public final int indexOf(EntityTypeMap.Entry item) {
            return indexOf(item, 0);
        }

        public final int indexOf(EntityTypeMap.Entry item, int start) {
            return getUntypedList().indexOf(item, start);
        }

        public final void insertAll(int index, EntityTypeMap.EntryList list) {
            getUntypedList().insertAll(index, list.getUntypedList());
        }

        public final void insertAt(int index, EntityTypeMap.Entry item) {
            getUntypedList().insertAt(index, item);
        }

        @Override
        public Iterator<EntityTypeMap.Entry> iterator() {
            return toGeneric().iterator();
        }

        public final EntityTypeMap.Entry last() {
            return Any_as_data_EntityTypeMap_Entry.cast(getUntypedList().last());
        }

        public final int lastIndexOf(EntityTypeMap.Entry item) {
            return lastIndexOf(item, Integer.MAX_VALUE);
        }

        public final int lastIndexOf(EntityTypeMap.Entry item, int start) {
            return getUntypedList().lastIndexOf(item, start);
        }

        public static EntityTypeMap.EntryList of(EntityTypeMap.Entry... items) {
            EntityTypeMap.EntryList items_$rest = new EntityTypeMap.EntryList(items.length);
            for (EntityTypeMap.Entry $item : items) items_$rest.add($item);
            return items_$rest;
        }

        public final void set(int index, EntityTypeMap.Entry item) {
            getUntypedList().set(index, item);
        }

        /**
         * Copies only the elements that are Entry instances and sets replace when any element is
         * skipped. For example, [e1, 5] yields [e1] with replace true. The flag and the source
         * list are then passed to shareWith.
         */
        public static EntityTypeMap.EntryList share(ListBase list) {
            UntypedList items = list.getUntypedList();
            int n = items.length();
            EntityTypeMap.EntryList result = new EntityTypeMap.EntryList(n);
            boolean replace = false;
            for (int i = 0; i < n; i++) {
                Object item = items.get(i);
                if (item instanceof EntityTypeMap.Entry) {
                    EntityTypeMap.Entry $item = (EntityTypeMap.Entry) item;
                    result.add($item);
                } else {
                    replace = true;
                }
            }
            result.shareWith(list, replace);
            return result;
        }

        public final EntityTypeMap.Entry single() {
            return Any_as_data_EntityTypeMap_Entry.cast(getUntypedList().single());
        }

        public final EntityTypeMap.EntryList slice(int start) {
            return slice(start, Integer.MAX_VALUE);
        }

        /**
         * The normalized bounds from startRange and endRange set the exact capacity, and addRange
         * copies the elements in that range.
         */
        public final EntityTypeMap.EntryList slice(int start, int end) {
            UntypedList list = getUntypedList();
            int $start = list.startRange(start);
            int $end = list.endRange(end);
            EntityTypeMap.EntryList result = new EntityTypeMap.EntryList($end - $start);
            result.getUntypedList().addRange(list, $start, $end);
            return result;
        }

        public List<EntityTypeMap.Entry> toGeneric() {
            return new GenericList<EntityTypeMap.Entry>(this);
        }

        /**
         * Built with the Integer.MIN_VALUE capacity, the same value that EntityTypeMap treats as a
         * request for shared empty storage.
         */
        public static final EntityTypeMap.EntryList empty = new EntityTypeMap.EntryList(Integer.MIN_VALUE);
    }

    /**
     * Its capacity is Integer.MIN_VALUE, so this instance keeps UntypedMapFromString.empty as its
     * storage, the same storage any map built with that capacity uses.
     */
    public static final EntityTypeMap empty = new EntityTypeMap(Integer.MIN_VALUE);
}

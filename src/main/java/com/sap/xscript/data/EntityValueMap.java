/*
 * Maps string keys to entity values on top of an UntypedMapFromString, with typed access through
 * get, getRequired, set and remove. The untyped map is allocated only when the capacity is not
 * Integer.MIN_VALUE, so the static empty map keeps the shared empty storage. entries, keys and
 * values each copy the current contents into a new list. Entry pairs a key with its value, and
 * EntryList is the typed list that entries fills.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

import java.util.Iterator;
import java.util.List;

public class EntityValueMap extends MapBase {

    public EntityValueMap() {
        this(16);
    }

    public EntityValueMap(int capacity) {
        // Integer.MIN_VALUE skips allocation, so _untyped stays UntypedMapFromString.empty; static
        // empty relies on this, and the default constructor uses 16.
        if (capacity != Integer.MIN_VALUE)
            _untyped = new UntypedMapFromString(capacity);
    }

    /**
     * Copies the pairs into a new map of the same size; the entity value objects are reused, not
     * cloned.
     */
    public EntityValueMap copy() {
        EntityValueMap result = new EntityValueMap(size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next())
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        return result;
    }

    public boolean delete(/*in*/String key) {
        return remove(key);
    }

    /**
     * Builds a fresh Entry for each pair, casting each value to EntityValue, so editing the list
     * afterwards does not change the map.
     */
    public EntryList entries() {
        EntryList list = new EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            String key = iterator.getKey();
            EntityValue value = Any_as_data_EntityValue.cast(iterator.getValue());
            Entry entry = createEntry(value, key);
            list.add(entry);
        }
        return list;
    }

    /**
     * Returns null when the untyped map yields null for the key; only a non-null value goes
     * through the cast.
     */
    public EntityValue get(/*in*/String key) {
        Object value = _untyped.getWithString(key);
        return value != null ? Any_as_data_EntityValue.cast(value) : null;
    }

    public EntityValue getRequired(/*in*/String key) {
        return Any_as_data_EntityValue.cast(_untyped.getRequiredWithString(key));
    }

    @Override
    public UntypedMap getUntypedMap() {
        return _untyped;
    }

    public boolean has(/*in*/String key) {
        return _untyped.hasWithString(key);
    }

    /**
     * Copies the keys into a new StringList sized to the current entry count.
     */
    public StringList keys() {
        StringList result = new StringList(size());
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }

    public boolean remove(/*in*/String key) {
        return _untyped.removeWithString(key);
    }

    public void set(/*in*/String key, /*in*/EntityValue value) {
        _untyped.setWithString(key, value);
    }

    public EntityValueMap setThis(/*in*/String key, /*in*/EntityValue value) {
        set(key, value);
        return this;
    }

    /**
     * Copies the values into a new EntityValueList sized to the current entry count.
     */
    public EntityValueList values() {
        EntityValueList result = new EntityValueList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }

    private static Entry createEntry(/*in*/EntityValue value, /*in*/String key) {
        Entry entry = new Entry();
        entry.setValue(value);
        entry.setKey(key);
        return entry;
    }

    /**
     * Starts as the shared empty map; the constructor replaces it unless the Integer.MIN_VALUE
     * marker was given.
     */
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

    public static class Entry {
        /**
         * The key defaults to an empty string, while the value starts unset.
         */
        private String key_ = "";
        private EntityValue value_;

        public final String getKey() {
            return key_;
        }

        public final EntityValue getValue() {
            // Passes the value through CheckProperty.isDefined under the name "value" instead of
            // returning the field directly.
            return CheckProperty.isDefined(this, "value", value_);
        }

        public final void setKey(/*in*/String value) {
            key_ = value;
        }

        public final void setValue(/*in*/EntityValue value) {
            value_ = value;
        }
    }

    public static class EntryList extends ListBase implements Iterable<Entry> {
        /**
         * Shared empty instance built with the Integer.MIN_VALUE capacity marker.
         */
        public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

        public EntryList() {
            this(4);
        }

        public EntryList(int capacity) {
            super(capacity);
        }

        public final void add(Entry item) {
            getUntypedList().add(item);
        }

        public final void addAll(EntryList list) {
            getUntypedList().addAll(list.getUntypedList());
        }

        public final EntryList addThis(Entry item) {
            add(item);
            return this;
        }

        public final EntryList copy() {
            return slice(0);
        }

        /**
         * Starts the result with a capacity of at most 4 and keeps the entries for which the
         * predicate returns true.
         */
        public final EntryList filter(Function1<Entry, Boolean> predicate) {
            int n = length();
            if (n > 4)
                n = 4;

            EntryList result = new EntryList(n);

            for (Entry item : this) {
                if (predicate.call(item))
                    result.add(item);
            }

            return result;
        }

        public final Entry first() {
            return Any_as_data_EntityValueMap_Entry.cast(getUntypedList().first());
        }

        public static EntryList from(List<Entry> list) {
            return share(new GenericList<>(list).toAnyList());
        }

        public final Entry get(int index) {
            return Any_as_data_EntityValueMap_Entry.cast(getUntypedList().get(index));
        }

        public final boolean includes(Entry item) {
            return indexOf(item) != -1;
        }

        public final int indexOf(Entry item) {
            return indexOf(item, 0);
        }

        public final int indexOf(Entry item, int start) {
            return getUntypedList().indexOf(item, start);
        }

        public final void insertAll(int index, EntryList list) {
            getUntypedList().insertAll(index, list.getUntypedList());
        }

        public final void insertAt(int index, Entry item) {
            getUntypedList().insertAt(index, item);
        }

        @Override
        public Iterator<Entry> iterator() {
            return toGeneric().iterator();
        }

        public final Entry last() {
            return Any_as_data_EntityValueMap_Entry.cast(getUntypedList().last());
        }

        public final int lastIndexOf(Entry item) {
            return lastIndexOf(item, Integer.MAX_VALUE);
        }

        public final int lastIndexOf(Entry item, int start) {
            return getUntypedList().lastIndexOf(item, start);
        }

        public static EntryList of(Entry... items) {
            EntryList rest_items = new EntryList(items.length);
            for (Entry items_item : items) {
                rest_items.add(items_item);
            }
            return rest_items;
        }

        public final void set(int index, Entry item) {
            getUntypedList().set(index, item);
        }

        /**
         * Copies only the Entry items of the source; any other item, null included, is dropped and
         * sets replace, which shareWith then receives.
         */
        public static EntryList share(ListBase list) {
            UntypedList items = list.getUntypedList();
            int n = items.length();
            EntryList result = new EntryList(n);

            boolean replace = false;

            for (int i = 0; i < n; i++) {
                Object item = items.get(i);

                if (item instanceof Entry) {
                    Entry entryItem = (Entry) item;
                    result.add(entryItem);
                } else {
                    replace = true;
                }
            }

            result.shareWith(list, replace);
            return result;
        }

        public final Entry single() {
            return Any_as_data_EntityValueMap_Entry.cast(getUntypedList().single());
        }

        public final EntryList slice(int start) {
            return slice(start, Integer.MAX_VALUE);
        }

        /**
         * Converts the bounds with startRange and endRange and copies that span into a new list
         * sized to fit.
         */
        public final EntryList slice(int start, int end) {
            UntypedList list = getUntypedList();
            int startIndex = list.startRange(start);
            int endIndex = list.endRange(end);
            EntryList result = new EntryList(endIndex - startIndex);
            result.getUntypedList().addRange(list, startIndex, endIndex);
            return result;
        }

        public List<Entry> toGeneric() {
            return new GenericList<>(this);
        }
    }

    /**
     * Shared empty map; its Integer.MIN_VALUE capacity leaves it on UntypedMapFromString.empty.
     */
    public static final EntityValueMap empty = new EntityValueMap(Integer.MIN_VALUE);
}

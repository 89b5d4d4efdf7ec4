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

/**
 * A map of ComplexType instances that are associated with keys.
 * Every value has a unique, non-null key.
 * The keys are strings.
 */
public class ComplexTypeMap extends MapBase {
    /**
     * The Integer.MIN_VALUE capacity makes the constructor keep the shared empty untyped map. No
     * storage is allocated for this instance.
     */
    public static final ComplexTypeMap empty = new ComplexTypeMap(Integer.MIN_VALUE);

    /**
     * Every instance starts on the shared empty map. Only the constructor replaces it, and only
     * when the capacity is not the Integer.MIN_VALUE sentinel.
     */
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

    /**
     * Creates an empty map from keys to values.
     */
    public ComplexTypeMap() {
        this(16);
    }

    /**
     * Creates an empty map from keys to values.
     *
     * @param capacity Suggested capacity.
     */
    public ComplexTypeMap(int capacity) {
        // Only exactly Integer.MIN_VALUE is treated as the sentinel. Any other capacity, including
        // 0 or other negatives, allocates its own map.
        if (capacity != Integer.MIN_VALUE) {
            _untyped = new UntypedMapFromString(capacity);
        }
    }


    /**
     * Adds a complex type to the map, keyed by its local name.
     *
     * @param value The complex type to add. Must be non-null.
     */
    public void add(ComplexType value) {
        // The key is the local name, not the qualified name. Adding a second type with the same
        // local name replaces the first.
        this.set(value.getLocalName(), value);
    }


    /** Returns a copy of this map. */
    public ComplexTypeMap copy() {
        // The new map is sized to the current entry count. Keys and values are copied pair by pair
        // into the new storage.
        ComplexTypeMap result = new ComplexTypeMap(this.size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iterator = this._untyped.iteratorFromString();
        while (iterator.next()) {
            // This writes straight into the untyped storage because the values are already
            // ComplexType. Going through set would add nothing.
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        }
        
        return result;
    }


    /** Sets an item and returns this map so that these operations can be chained. */
    public ComplexTypeMap setThis(
            String key,
            ComplexType value) {
        this.set(key, value);
        return this;
    }

    /**
     * <p>Removes the item as given by the key from a map of strings and values of a given type.
     *
     * @param  key   Key of the item to remove.
     *
     * @return true if, and only if, an item for the key existed in the map.
     *
     * @see #remove
     */
    public boolean delete(
            /** Key of the item to remove. */
            String key) {
        // This is an alias of remove, kept so both names give the same result.
        return this.remove(key);
    }


    /**
     * Returns list of (key, value) records from a map of strings and values of a given type.
     *
     * @return List of (key, value) records from the map.
     */
    public EntryList entries() {
        // The capacity is the exact entry count. Entries follow the map's internal order, not key
        // order.
        EntryList list = new EntryList(this._untyped.size());
        MapIteratorFromString iterator = this._untyped.iteratorFromString();
        while (iterator.next()) {
            String key = iterator.getKey();
            ComplexType value = Any_as_data_ComplexType.cast(iterator.getValue());
            Entry entry = ComplexTypeMap.createEntry(value, key);
            list.add(entry);
        }
        
        return list;
    }


    /**
     * Retrieves value associated with a given key from a map from strings to values of a given type.
     *
     * @param  key Key.
     * @return The type value associated with the key, if any such key exists, otherwise null.
     */
    public ComplexType get(
            /** Key. */
            String key) {
        Object value = this._untyped.getWithString(key);
        // A missing key returns null without a cast. Callers who need a value should use
        // getRequired.
        if (value != null) {
            return Any_as_data_ComplexType.cast(value);
        }
        
        return null;
    }

    /**
     * Unlike get, this leaves the missing-key case to getRequiredWithString instead of returning
     * null.
     */
    public ComplexType getRequired(String key) {
        return Any_as_data_ComplexType.cast(this._untyped.getRequiredWithString(key));
    }

    @Override
    public UntypedMap getUntypedMap() {
        return this._untyped;
    }


    /**
     * Checks whether a map of strings and values of a given type has an item for a given key.
     *
     * @param  key Key.
     * @return true if, and only if, the map contains an item for the key.
     */
    public boolean has(
            /** Key. */
            String key) {
        return this._untyped.hasWithString(key);
    }


    /**
     * Returns list of keys from a map of strings and values of a given type.
     *
     * <p>This returns the keys in the internal order of the map.
     *
     * @return List of keys from the map.
     */
    public StringList keys() {
        StringList result = new StringList(this.size());
        // Keys come out in internal map order. Use sortedKeys when the order must be stable.
        this._untyped.copyKeysTo(result.getUntypedList());
        return result;
    }


    /**
     * Removes the item as given by the key from a map of strings and ComplexType instances.
     *
     * @param  key   Key of the item to remove.
     * @return true if, and only if, an item that maps the key existed in the map before remove() tried to
     * remove it.
     */
    public boolean remove(
            /** Key of the item to remove. */
            String key) {
        return this._untyped.removeWithString(key);
    }

    /**
     * Sets an item in a map of strings and values of a given type.
     *
     * <p>If no item for the key exists, such an item is created
     * as a pair of the key and the new value.
     *
     * @param  key   Key.
     * @param  value Value to associate with the key. Must be non-null.
     */
    public void set(
            String key,
            ComplexType value) {
        this._untyped.setWithString(key, value);
    }


    /**
     * Returns list of (key, value) records from a map of strings and values of a given type.
     *
     * <p>The records of the new list are sorted by key.
     *
     * @return List of (key, value) records from the map.
     */
    public EntryList sortedEntries() {
        EntryList entries = this.entries();
        // CompareKeys adapts the string comparer to Entry records, so entries are sorted by key
        // and never by value.
        entries.sortWith(ComplexTypeMap.createCompareKeys(StringList.empty.getComparer()));
        return entries;
    }


    /**
     * Returns list of keys from a map of strings and values of a given type.
     *
     * <p>This returns the keys in sorted order.
     *
     * @return List of keys from the map.
     */
    public StringList sortedKeys() {
        StringList keys = this.keys();
        // keys() already returns a fresh list. sorted() copies it again before sorting.
        return keys.sorted();
    }


    /**
     * Returns list of values from a map of strings and values of a given type.
     *
     * <p>This returns the values sorted by name.
     *
     * @return List of values from the map.
     */
    public ComplexTypeList sortedValues() {
        ComplexTypeList values = this.values();
        // Values are ordered by type name through the ComplexTypeList comparer, not by key. When
        // keys differ from names, this order can differ from sortedKeys.
        return values.sorted();
    }


    /**
     * Returns list of values from a map of strings and values of a given type.
     *
     * <p>This returns the values in the internal order of the map.
     *
     * @return List of values from the map.
     */
    public ComplexTypeList values() {
        ComplexTypeList result = new ComplexTypeList(this.size());
        // Values come out in internal map order, which matches the order of keys().
        this._untyped.copyValuesTo(result.getUntypedList());
        return result;
    }


    /**
     * The value is set before the key. Both setters are plain assignments, so the order does not
     * matter.
     */
    private static Entry createEntry(
            ComplexType value,
            String key) {
        Entry x = new Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }

    private static CompareKeys createCompareKeys(Comparer comparer) {
        CompareKeys x = new CompareKeys();
        x.setComparer(comparer);
        return x;
    }

    /**
     * This is a detached (key, value) record. Changing an Entry does not write back to the map it
     * came from.
     */
    static public class Entry {
        /**
         * The value of an Entry instance.
         * <p>This field must be non-null when accessed.
         */
        private ComplexType value_;
        /**
         * The key of an Entry instance.
         * <p>Field is initialized: <code>""</code></p>
         */
        private String key_ = "";

        /**
         * Returns the key of an Entry instance.
         *
         * @return The key of an Entry instance.
         */
        public final String getKey() {
            return this.key_;
        }

        /**
         * Returns the value of an Entry instance.
         *
         * <p>This value must be non-null when accessed.
         *
         * @return The value of an Entry instance.
         * @see Entry#getKey
         */
        public final ComplexType getValue() {
            // An unset value is read through CheckProperty.isDefined under the name "value".
            // Entries from createEntry always have a value set.
            return CheckProperty.isDefined(this, "value", this.value_);
        }

        /**
         * Sets the key of an Entry instance.
         *
         * @param newValue The key of an Entry instance.
         */
        public final void setKey(String newValue) {
            this.key_ = newValue;
        }

        /**
         * Sets the value of an Entry instance.
         *
         * @param newValue The value of an Entry instance.
         * @see Entry#setKey
         */
        public final void setValue(ComplexType newValue) {
            this.value_ = newValue;
        }
    }


    /** Orders entries by key, using a given comparer. */
    static class CompareKeys extends Comparer {
        /**
         * The comparer of a CompareKeys instance.
         * <p>This field must be non-null when accessed.
         */
        private Comparer comparer_;

        /**
         * Returns the comparer of a CompareKeys instance.
         *
         * <p>This value must be non-null when accessed.
         *
         * @return The comparer of a CompareKeys instance.
         */
        public final Comparer getComparer() {
            // An unset comparer is read through CheckProperty.isDefined under the name "comparer".
            // createCompareKeys always sets it.
            return CheckProperty.isDefined(this, "comparer", this.comparer_);
        }

        /**
         * Sets the comparer of a CompareKeys instance.
         *
         * @param newValue The comparer of a CompareKeys instance.
         */
        public final void setComparer(Comparer newValue) {
            this.comparer_ = newValue;
        }

        public int compare(Object left, Object right) {
            Entry leftEntry = Any_as_data_ComplexTypeMap_Entry.cast(left);
            Entry rightEntry = Any_as_data_ComplexTypeMap_Entry.cast(right);
            // Keys are wrapped as StringValue because the inner comparer works on objects. Only
            // keys are compared, never entry values.
            return this.getComparer().compare(StringValue.of(leftEntry.getKey()), StringValue.of(rightEntry.getKey()));
        }

    }

    /**
     * This is a typed list of Entry records, with the same rules as ComplexTypeList: non-null
     * elements and a shared static empty instance that must not be modified.
     */
    public static class EntryList extends ListBase implements Iterable<Entry> {
        /**
         * This is one shared instance for all users. Adding to it would change the "empty" list
         * everywhere.
         */
        public static final EntryList empty = new EntryList(Integer.MIN_VALUE);

        /**
         * Creates an empty list.
         */
        public EntryList() {
            this(4);
        }

        /**
         * Creates an empty list.
         *
         * @param capacity Suggested capacity.
         */
        public EntryList(int capacity) {
            super(capacity);
        }


        /** Returns a copy of this list. */
        public final EntryList copy() {
            return slice(0);
        }


        /**
         * Retrieves an element at a given position from a list of Entry instances.
         *
         * @param  index    Index of the element. This must be a valid index between 0 and the length of the list (exclusive).
         * @return The element located at the index.
         *
         * @see EntryList#length
         */
        public final Entry get(
                /** Index of the element. This must be a valid index between 0 and the length of the list (exclusive). */
                int index) {
            return Any_as_data_ComplexTypeMap_Entry.cast(this.getUntypedList().get(index));
        }

        /**
         * Checks whether a list of Entry instances contains a
         * particular record.
         *
         * @param  item Record to search. Must be non-null.
         * @return true if, and only if, the list includes the record.
         */
        public final boolean includes(
                /** Record to search. Must be non-null. */
                Entry item) {
            return this.indexOf(item) != -1;
        }


        /**
         * <p>Returns the index of the first occurrence of a value in a list of Entry instances.
         *
         * @param  item The record. Must be non-null.
         * @return The index of the first element equal to the given value, or -1 if no such element exists.
         */
        public final int indexOf(
                /** The record. Must be non-null. */
                Entry item) {
            return this.indexOf(item, 0);
        }


        /**
         * <p>Returns the index of the first occurrence of a value in a list of Entry instances
         * at or after a start position.
         *
         * @param  item  The record to search. Must be non-null.
         * @param  start Start position.
         * @return The index of the first element equal to the given value,
         *         or -1 if no such element (but not any before the start position) exists.
         */
        public final int indexOf(
                /** The record to search. Must be non-null. */
                Entry item,

                /** Start position. */
                int start) {
            return this.getUntypedList().indexOf(item, start);
        }


        /**
         * Returns the index of the last occurrence of an Entry instance in a list of Entry instances.
         *
         * @param  item The requested record. Must be non-null.
         * @return The index of the last occurrence of the record, or -1 if it does not occur in the list.
         */
        public final int lastIndexOf(
                /** The requested record. Must be non-null. */
                Entry item) {
            return this.lastIndexOf(item, Integer.MAX_VALUE);
        }


        /**
         * Returns the index of the last occurrence of an Entry instance in a list of Entry instances
         * searching backwards from a given index.
         *
         * @param  item  The requested record. Must be non-null.
         * @param  start A position in the list.
         * @return The index of the last occurrence of the record found searching from start,
         *         or -1 if none is found.
         */
        public final int lastIndexOf(
                /** The requested record. Must be non-null. */
                Entry item,

                /** A position in the list. */
                int start) {
            return this.getUntypedList().lastIndexOf(item, start);
        }


        /**
         * Appends multiple elements to this list.
         *
         * @param other  An other list containing the Entry instances to append. Must be non-null.
         */
        public final void addAll(
                /** An other list containing the Entry instances to append. Must be non-null. */
                EntryList other) {
            this.getUntypedList().addAll(other.getUntypedList());
        }


        /**
         * Appends an element to a list of Entry instances.
         *
         * @param  item The Entry instance to append. Must be non-null.
         */
        public final void add(
                /** The Entry instance to append. Must be non-null. */
                Entry item) {
            this.getUntypedList().add(item);
        }

        /**
         * Appends an element to a list of Entry instances.
         *
         * <p>Returns this list so that these operations can be chained.
         *
         * @param  item The Entry instance to append. Must be non-null.
         */
        public final EntryList addThis(
                /** The Entry instance to append. Must be non-null. */
                Entry item) {
            this.add(item);
            return this;
        }

        /**
         * <p>Returns a new list with the elements of this list that match a predicate.
         *
         * @param  predicate Boolean function that is applied to each element in the list.
         * @return The elements for which the predicate evaluates to true, in their original order.
         */
        public final EntryList filter(
                /** Boolean function that is applied to each element in the list. */
                Function1<Entry,Boolean> predicate) {
            int n = this.length();
            // The capacity is only a starting size, capped at 4. For example, filtering 50 entries
            // starts with capacity 4.
            if (n > 4) {
                n = 4;
            }

            EntryList result = new EntryList(n);

            EntryList item_list = this;
            int item_count = item_list.length();
            for (int item_index = 0; item_index < item_count; item_index++) {
                Entry item = item_list.get(item_index);
                if (predicate.call(item)) {
                    result.add(item);
                }

            }

            return result;
        }


        /**
         * Returns the first element of a list of Entry instances.
         *
         * @return The element at the first position in the list.
         */
        public final Entry first() {
            return Any_as_data_ComplexTypeMap_Entry.cast(this.getUntypedList().first());
        }

        /**
         * Places an element at a given position in a list of Entry instances.
         *
         * @param  index Position.
         * @param  item The Entry instance to place in the list. Must be non-null.
         */
        public final void insertAt(
                /** Position. */
                int index,

                /** The Entry instance to place in the list. Must be non-null. */
                Entry item) {
            this.getUntypedList().insertAt(index, item);
        }


        /**
         * Places multiple elements at a given position in a list of Entry instances.
         *
         * @param index Position.
         * @param other An other list containing the Entry instances to insert. Must be non-null.
         */
        public final void insertAll(
                /** Position. */
                int index,

                /** An other list containing the Entry instances to insert. Must be non-null. */
                EntryList other) {
            this.getUntypedList().insertAll(index, other.getUntypedList());
        }


        /**
         * Returns the last element of a list of Entry instances.
         *
         * @return The element at the last position in the list.
         *
         * @see EntryList#first()
         */
        public final Entry last() {
            return Any_as_data_ComplexTypeMap_Entry.cast(this.getUntypedList().last());
        }

        /**
         * <p>Returns the single element of a list of Entry instances.
         *
         * @return The only element in the list.
         */
        public final Entry single() {
            return Any_as_data_ComplexTypeMap_Entry.cast(this.getUntypedList().single());
        }


        /**
         * Returns a subrange of elements from a list of Entry instances.
         *
         * @param  start The position of the first element in the subrange.
         * @return The range of elements starting from a position and continuing to the end of the list.
         *
         * @see EntryList#slice(int, int)
         */
        public final EntryList slice(
                /** The position of the first element in the subrange. */
                int start) {
            return this.slice(start, Integer.MAX_VALUE);
        }


        /**
         * Returns a subrange of elements from a list of Entry instances.
         *
         * @param  start Position of the first element in the subrange.
         * @param  end End position (exclusive).
         * @return The range of elements from start up to end.
         *
         * @see EntryList#slice(int)
         */
        public final EntryList slice(
                /** Position of the first element in the subrange. */
                int start,

                /** End position (exclusive). */
                int end) {
            UntypedList list = this.getUntypedList();
            int startIndex = list.startRange(start);
            int endIndex = list.endRange(end);
            // The range is normalized before sizing. For example, slice(1) on 3 entries gives
            // capacity 2.
            EntryList result = new EntryList(endIndex - startIndex);
            result.getUntypedList().addRange(list, startIndex, endIndex);
            return result;
        }

        /** {@inheritDoc} */
        public Iterator<Entry> iterator() {
            return this.toGeneric().iterator();
        }

        /** Returns a java.util.List view of this list. */
        public List<Entry> toGeneric() {
            return new GenericList<Entry>(this);
        }





        /**
         * Replaces the element at a given position in a list of Entry instances.
         *
         * @param  index Position.
         * @param  item The Entry instance to place in the list. Must be non-null.
         *
         * @see EntryList#insertAt
         */
        public final void set(
                /** Position. */
                int index,

                /** The Entry instance to place in the list. Must be non-null. */
                Entry item) {
            this.getUntypedList().set(index, item);
        }

        /**
         * <p>Creates a list of Entry instances from the elements of another list.</p>
         *
         * <p>Elements that are not Entry instances are skipped.</p>
         *
         * <p>Returns the new list.
         */
        static public EntryList share(ListBase list) {
            UntypedList items = list.getUntypedList();
            int n = items.length();
            EntryList result = new EntryList(n);
            // replace turns true when any element is not an Entry and is skipped, and shareWith
            // receives that flag.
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

        public static EntryList from(List<Entry> list) {
            return EntryList.share(new GenericList<Entry>(list).toAnyList());
        }

        /**
         * The capacity is the exact argument count. No arguments gives an empty list.
         */
        public static EntryList of(Entry ...items) {
            EntryList rest_items = new EntryList(items.length);
            for (Entry item : items) {
                rest_items.add(item);
            }

            return rest_items;
        }

    }
}

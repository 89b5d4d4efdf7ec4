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

/**
 * Typed map from String keys to PathAnnotations, backed by an UntypedMapFromString. Values are
 * cast on every read.
 */
public class PathAnnotationsMap extends MapBase {
    /**
     * An empty map.
     */
    public static final PathAnnotationsMap empty = new PathAnnotationsMap(
        Integer.MIN_VALUE);
    
    /**
     * This is never null. It holds either the shared empty untyped map or a map owned by this
     * instance.
     */
    private UntypedMapFromString _untyped;
    
    public PathAnnotationsMap() {
        this(16);
    }
    
    /**
     * Integer.MIN_VALUE is the marker for "no storage of its own". Any other value, 0 included,
     * allocates a new UntypedMapFromString with that capacity.
     */
    public PathAnnotationsMap(final int capacity) {
        // The shared empty map is assigned first, so only the marker value leaves it in place.
        _untyped = UntypedMapFromString.empty;
        if (capacity != Integer.MIN_VALUE) {
            _untyped = new UntypedMapFromString(capacity);
        }
    }
    
    /**
     * The capacity is the current size. The copy has its own untyped map, but the PathAnnotations
     * values are the same objects as in this map.
     */
    public PathAnnotationsMap copy() {
        final PathAnnotationsMap result = new PathAnnotationsMap(size());
        final UntypedMapFromString untyped = result._untyped;
        final MapIteratorFromString iterator = _untyped.iteratorFromString();
        // next() both advances the iterator and reports whether an entry exists, so getKey and
        // getValue are read only after it returns true.
        while (iterator.next()) {
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        }
        return result;
    }
    
    /**
     * Removes an entry from this map.
     * @param key The key to search for.
     * @return <code>true</code>, if this map contained the given key,
     *   <code>false</code>, otherwise.
     */
    public boolean delete( final String key) {
        // Same as remove(). Both return whether the key was present.
        return remove(key);
    }
    
    /**
     * Returns this map's entries. Copies each entry of this map into
     * a new list object.
     * @return A new list of entry objects.
     */
    public EntryList entries() {
        // The list is presized to the entry count. Entries appear in the order the untyped
        // iterator yields them.
        final EntryList list = new EntryList(_untyped.size());
        final MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            final String key = iterator.getKey();
            final PathAnnotations value = Any_as_data_PathAnnotations.cast(
                iterator.getValue());
            // Each call builds new Entry objects, so changing a returned entry does not change
            // this map.
            final Entry entry = _new1(value, key);
            list.add(entry);
        }
        return list;
    }
    
    /**
     * Looks up a value for a given key.
     * @param key The key to search for.
     * @return The value associated to the given key or, in case the key
     *   was not found, <code>null</code>.
     */
    public PathAnnotations get( final String key) {
        final Object value = _untyped.getWithString(key);
        // A null from the lookup is returned without casting. Callers that must tell an absent key
        // from a null result should use has().
        if (value != null) {
            return Any_as_data_PathAnnotations.cast(value);
        }
        return null;
    }
    
    public PathAnnotations getRequired( final String key) {
        // Unlike get(), this has no null short-cut: the lookup result goes straight to the cast.
        return Any_as_data_PathAnnotations.cast(_untyped.getRequiredWithString(key));
    }
    
    @Override
    public UntypedMap getUntypedMap() {
        // Exposes the backing map itself, not a copy. Changes made through it change this map.
        return _untyped;
    }
    
    /**
     * Checks for a key, and returns a boolean result.
     * @param key The key to search for.
     * @return <code>true</code>, if this map contains an entry with the
     *   given key, <code>false</code>, otherwise.
     */
    public boolean has( final String key) {
        return _untyped.hasWithString(key);
    }
    
    /**
     * Returns this map's keys.
     * @return A new list object and each item in the list is a key which
     *   was copied from this map.
     */
    public StringList keys() {
        final StringList result = new StringList(size());
        // The keys are copied into a new StringList presized to the current size. Later changes to
        // the map do not affect the returned list.
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }
    
    public boolean remove( final String key) {
        return _untyped.removeWithString(key);
    }
    
    public void set( final String key, final PathAnnotations value) {
        // An existing key has its value replaced. A new key adds an entry.
        _untyped.setWithString(key, value);
    }
    
    /**
     * Adds a <var>value</var> to the map associated with a <var>key</var>.
     * If there was already an entry for the given <var>key</var>, its
     * value is replaced by the given <var>value</var>.
     * @param key
     *   The key that denotes the value.
     * @param value
     *   The value to set.
     * @return This map.
     */
    public PathAnnotationsMap setThis( final String key, final PathAnnotations value) {
        set(key, value);
        // Returning this allows several setThis calls to be chained.
        return this;
    }
    
    /**
     * Returns this map's values. Copies each value of this map into a
     * new list object.
     * @return A new list of values.
     */
    public PathAnnotationsList values() {
        final PathAnnotationsList result = new PathAnnotationsList(size());
        // The values are copied into a new list presized to the current size. The PathAnnotations
        // objects themselves are shared with this map.
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }
    
    /**
     * An entry of a map.
     */
    public static class Entry {
        public Entry() {
        }
        
        private String key_ = "";
        
        /**
         * @return An entry's key.
         */
        public final String getKey() {
            return key_;
        }
        
        private PathAnnotations value_;
        
        /**
         * @return An entry's value.
         */
        public final PathAnnotations getValue() {
            // Reads of the value go through CheckProperty.isDefined under the property name
            // "value". The key getter has no such check.
            return CheckProperty.isDefined(this, "value", value_);
        }
        
        /**
         * @param value An entry's key.
         */
        public final void setKey(final String value) {
            key_ = value;
        }
        
        /**
         * @param value An entry's value.
         */
        public final void setValue(final PathAnnotations value) {
            value_ = value;
        }
    }
    
    /**
     * A list of entries of a map.
     */
    public static class EntryList extends ListBase implements Iterable<Entry> {
        /**
         * An empty list.
         */
        public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
        
        /**
         * Creates an empty list.
         */
        public EntryList() {
            this(4);
        }
        
        /**
         * Creates an empty list with a given initial capacity.
         * @param capacity The initial capacity of this list.
         */
        public EntryList(final int capacity) {
            super(capacity);
        }
        
        /**
         * Appends an item to this list, growing this list by one item.
         * @param item The item to append.
         */
        public final void add(final Entry item) {
            getUntypedList().add(item);
        }
        
        /**
         * Appends a list of items to this list, growing this list by the
         * number of items in the given list.
         * @param list The list to append.
         */
        public final void addAll(final EntryList list) {
            getUntypedList().addAll(list.getUntypedList());
        }
        
        /**
         * Appends an item to this list, growing this list by one item.
         * @param item The item to append.
         * @return This list.
         */
        public final EntryList addThis(final Entry item) {
            add(item);
            return this;
        }
        
        /**
         * Creates a shallow copy of this list.
         * @return A shallow copy.
         */
        public final EntryList copy() {
            return slice(0);
        }
        
        /**
         * Selects those items of this list which match a given predicate.
         * @param predicate A predicate to test items in this list.
         * @return A new list containing those items for which the predicate
         *   evaluates to <code>true</code>.
         */
        public final EntryList filter(
            final Function1<Entry, Boolean> predicate) {
            // The starting capacity is capped at 4 whatever the input size. The result grows if
            // more items match.
            int n = length();
            if (n > 4) {
                n = 4;
            }
            final EntryList result = new EntryList(n);
            final int item_count = length();
            for (int item_index = 0; item_index < item_count; ++item_index) {
                final Entry item = get(item_index);
                if (predicate.call(item)) {
                    result.add(item);
                }
            }
            return result;
        }
        
        /**
         * Returns the first item of this list.
         * @return The first item. Throws an exception if this list is empty.
         */
        public final Entry first() {
            return Any_as_data_PathAnnotationsMap_Entry.cast(getUntypedList().first());
        }
        
        /**
         * Creates a new list of the same size as a given list. Copies each
         * element of the given list into the new list.
         * @param list The list to copy from.
         * @return A new list.
         */
        public static EntryList from(final List<Entry> list) {
            final EntryList result = EntryList.share(
                new GenericList<Entry>(list).toAnyList());
            return result;
        }
        
        /**
         * Returns the item at a given position of this list.
         * @param index The position of an item.
         * @return The item in this list at the given position or in other words
         *   the element at index <var>index</var>. Throws an exception if the
         *   index is out of range.
         */
        public final Entry get(final int index) {
            return Any_as_data_PathAnnotationsMap_Entry.cast(getUntypedList().get(index));
        }
        
        /**
         * Determines whether this list holds a given item.
         * @param item An item to check for.
         * @return <code>true</code> if the given item is in this list,
         *   <code>false</code> if not.
         */
        public final boolean includes(final Entry item) {
            return indexOf(item) != -1;
        }
        
        /**
         * Returns the position of an item within this list.
         * @param item An item.
         * @return The position of the given <var>item</var>, in other words
         *   the index of the element whose value matches the given
         *   <var>item</var>. Returns -1 if the given item is not found.
         */
        public final int indexOf(final Entry item) {
            return indexOf(item, 0);
        }
        
        /**
         * Returns the position of the first occurence of an item in this list.
         * @param item The object to search for.
         * @param start The search start position.
         * @return The position of the given <code>item</code>, in other words
         *   the index of the element whose value matches the given
         *   <code>item</code>. Returns -1 if the given item is not found.
         */
        public final int indexOf(final Entry item, final int start) {
            return getUntypedList().indexOf(item, start);
        }
        
        /**
         * Inserts a list of items at a given position of this list.
         * @param index The target position into which a list of items is
         *   inserted.
         * @param list A list of items.
         */
        public final void insertAll(final int index, final EntryList list) {
            getUntypedList().insertAll(index, list.getUntypedList());
        }
        
        /**
         * Inserts an item at a given position of this list.
         * @param index The target position into which an item is to be inserted.
         * @param item The item to insert.
         */
        public final void insertAt(final int index, final Entry item) {
            getUntypedList().insertAt(index, item);
        }
        
        /**
         * Returns this list's iterator.
         * @return An iterator wrapping this list of items.
         */
        @Override
        public Iterator<Entry> iterator() {
            return toGeneric().iterator();
        }
        
        /**
         * Returns the last item of this list.
         * @return The last item. Throws an exception if this list is empty.
         */
        public final Entry last() {
            return Any_as_data_PathAnnotationsMap_Entry.cast(getUntypedList().last());
        }
        
        /**
         * Returns the position of the last occurence of an item in this list.
         * @param item An item to search for.
         * @return The position of the last occurence of the given item. Returns
         *   -1, if the item is not found.
         */
        public final int lastIndexOf(final Entry item) {
            return lastIndexOf(item, Integer.MAX_VALUE);
        }
        
        /**
         * Returns the position of the last occurence of an item in this list.
         * @param item An item to search for.
         * @param start The search start position.
         * @return The position of the last occurence of the given item. Returns
         *   -1, if the item is not found.
         */
        public final int lastIndexOf(final Entry item, final int start) {
            return getUntypedList().lastIndexOf(item, start);
        }
        
        /**
         * Creates a new list of a given size and populates it with a all
         * items of a given array.
         * @param items An array of items.
         * @return A new list. The capacity of this list is set to fit the size
         *   of the given array.
         */
        public static EntryList of(final Entry... items) {
            final EntryList rest_items = new EntryList(items.length);
            for (final Entry items_item : items) {
                rest_items.add(items_item);
            }
            return rest_items;
        }
        
        /**
         * Replaces the value of a given item within this list.
         * @param index The position of the object to be replaced within this
         *   list.
         * @param item The object used to replace.
         */
        public final void set(final int index, final Entry item) {
            getUntypedList().set(index, item);
        }
        
        /**
         * Creates a list of a given size and shares the data structures
         * of a given list with minimal copying, by moving data instead of
         * copying whenever possible.
         * @param list A list of any dynamic type.
         * @return A new list. The capacity of this list is set to fit the size
         *   of the given list.
         */
        public static EntryList share(final ListBase list) {
            final UntypedList items = list.getUntypedList();
            final int n = items.length();
            // n is the source length. Skipped items still count toward this capacity.
            final EntryList result = new EntryList(n);
            boolean replace = false;
            for (int i = 0; i < n; ++i) {
                final Object item = items.get(i);
                // Any item that is not an Entry is skipped, and replace is set so shareWith learns
                // the source held foreign items.
                if (item instanceof Entry) {
                    final Entry typedItem = (Entry) item;
                    result.add(typedItem);
                } else {
                    replace = true;
                }
            }
            result.shareWith(list, replace);
            return result;
        }
        
        /**
         * Returns the single item that this list contains.
         * @return This list's single item. Throws an exception if this list
         *   does not contain exactly one item.
         */
        public final Entry single() {
            return Any_as_data_PathAnnotationsMap_Entry.cast(getUntypedList().single());
        }
        
        /**
         * Selects a range of items from this list starting with a given
         * position.
         * @param start The start position.
         * @return A new list with the items from the start position to the end.
         *   Each item of the new list is a reference to an item contained in
         *   this list.
         */
        public final EntryList slice(final int start) {
            // Integer.MAX_VALUE means "to the end", and copy() uses slice(0) for a full copy.
            return slice(start, Integer.MAX_VALUE);
        }
        
        /**
         * Cuts a range of items out of this list.
         * @param start The start position.
         * @param end The end position.
         * @return A new list with the items in the given range.
         *   Each item of the new list is a reference to an item contained in
         *   this list.
         */
        public final EntryList slice(final int start, final int end) {
            final UntypedList list = getUntypedList();
            final int rangeStart = list.startRange(start);
            final int rangeEnd = list.endRange(end);
            // The capacity equals the range size after the bounds are adjusted.
            final EntryList result = new EntryList(rangeEnd - rangeStart);
            result.getUntypedList().addRange(list, rangeStart, rangeEnd);
            return result;
        }
        
        public List<Entry> toGeneric() {
            return new GenericList<Entry>(this);
        }
    }
    
    /**
     * Builds the detached Entry returned by entries(). The order of the two setters does not
     * matter.
     */
    private static Entry _new1( final PathAnnotations value, final String key) {
        final Entry x = new Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }
}

/*
 * Provides a string-keyed map of LegacyAssociation values backed by an UntypedMapFromString, which
 * is also what getUntypedMap hands to MapBase. Writes store values directly in that map, and reads
 * pass them through the Any_as_csdl_LegacyAssociation cast helper. keys, values and entries each
 * build a new list from the current contents: a StringList, a LegacyAssociationList, or an
 * EntryList of key/value Entry objects. EntryList is the same typed list-over-untyped-list wrapper
 * used for the other element types.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Function1;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.StringList;

import java.util.Iterator;
import java.util.List;

public class LegacyAssociationMap extends MapBase {
    /**
     * Starts as the shared UntypedMapFromString.empty and is replaced in the constructor for every
     * capacity except Integer.MIN_VALUE.
     */
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;
    /**
     * Because its capacity is Integer.MIN_VALUE, this instance keeps the shared empty untyped map
     * instead of allocating its own.
     */
    public static final LegacyAssociationMap empty = new LegacyAssociationMap(Integer.MIN_VALUE);
    public LegacyAssociationMap() {
        this(16);
    }
    public LegacyAssociationMap(int capacity) {
        // Integer.MIN_VALUE works as a marker: any other value, even 0, allocates a new untyped
        // map with that capacity.
        if (capacity != Integer.MIN_VALUE) {
            _untyped = new UntypedMapFromString(capacity);
        }
    }
    /**
     * Builds a new map sized to size() and copies every key and value pair with setWithString. The
     * same LegacyAssociation objects end up in both maps.
     */
    public LegacyAssociationMap copy() {
        LegacyAssociationMap result = new LegacyAssociationMap(size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        }
        return result;
    }
    /**
     * Same as remove, returning whatever removeWithString reports for the key.
     */
    public boolean delete(String key) {
        return remove(key);
    }
    /**
     * Creates one new Entry per key in iterator order. The list is sized to the current map size,
     * so a map of 3 keys gives a 3-entry list.
     */
    public EntryList entries() {
        EntryList list = new EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            String key = iterator.getKey();
            LegacyAssociation value = Any_as_csdl_LegacyAssociation.cast(iterator.getValue());
            Entry entry = newEntry(value, key);
            list.add(entry);
        }
        return list;
    }
    public LegacyAssociation get(String key) {
        // A missing key and a stored null both come back from getWithString as null and are
        // returned as null without the cast; use has to tell them apart.
        Object value = _untyped.getWithString(key);
        if (value != null) {
            return Any_as_csdl_LegacyAssociation.cast(value);
        }
        return null;
    }
    public LegacyAssociation getRequired(String key) {
        // Whatever happens when the key is absent is decided by getRequiredWithString, not here.
        return Any_as_csdl_LegacyAssociation.cast(_untyped.getRequiredWithString(key));
    }
    @Override
    public UntypedMap getUntypedMap() {
        return _untyped;
    }
    public boolean has(String key) {
        return _untyped.hasWithString(key);
    }
    public StringList keys() {
        // Sized to the current map size, after which copyKeysTo fills the new list's untyped list
        // directly.
        StringList result = new StringList(size());
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }
    public boolean remove(String key) {
        return _untyped.removeWithString(key);
    }
    /**
     * Stores the value under the key through setWithString; a second set with the same key goes to
     * the same slot in the untyped map.
     */
    public void set(String key, LegacyAssociation value) {
        _untyped.setWithString(key, value);
    }
    public LegacyAssociationMap setThis(String key, LegacyAssociation value) {
        set(key, value);
        return this;
    }
    public LegacyAssociationList values() {
        // Sized to the current map size and filled by copyValuesTo writing straight into the new
        // list's untyped list.
        LegacyAssociationList result = new LegacyAssociationList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }
    /**
     * The value is set before the key, and both come straight from the iterator, with no copying.
     */
    private static Entry newEntry(LegacyAssociation value, String key) {
        Entry x = new Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }
    /**
     * The key defaults to the empty string and the value to null until setValue is called.
     */
    public static class Entry {
        private String key_ = "";
        private LegacyAssociation value_;
        public Entry() {
        }
        public final String getKey() {
            return key_;
        }
        public final LegacyAssociation getValue() {
            // Passes the field, the entry and the property name "value" through
            // CheckProperty.isDefined and returns that call's result.
            return CheckProperty.isDefined(this, "value", value_);
        }
        public final void setKey(String value) {
            key_ = value;
        }
        public final void setValue(LegacyAssociation value) {
            value_ = value;
        }
    }
    public static class EntryList extends ListBase implements Iterable<Entry> {
        /**
         * A shared static empty list built with the Integer.MIN_VALUE capacity marker.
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
         * The result capacity starts at min(length, 4), so 12 entries start it at 4. Matching
         * entries keep their order.
         */
        public final EntryList filter(Function1<Entry, Boolean> predicate) {
            int n = length();
            if (n > 4) {
                n = 4;
            }
            EntryList result = new EntryList(n);
            EntryList source = this;
            int count = source.length();
            for (int index = 0; index < count; index++) {
                Entry item = source.get(index);
                if (predicate.call(item)) {
                    result.add(item);
                }
            }
            return result;
        }
        public final Entry first() {
            return Any_as_csdl_LegacyAssociationMap_Entry.cast(getUntypedList().first());
        }
        /**
         * Routed through share, so null elements of the java.util list are not carried over.
         */
        public static EntryList from(List<Entry> list) {
            return share(new GenericList<>(list).toAnyList());
        }
        public final Entry get(int index) {
            return Any_as_csdl_LegacyAssociationMap_Entry.cast(getUntypedList().get(index));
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
            return Any_as_csdl_LegacyAssociationMap_Entry.cast(getUntypedList().last());
        }
        public final int lastIndexOf(Entry item) {
            return lastIndexOf(item, Integer.MAX_VALUE);
        }
        public final int lastIndexOf(Entry item, int start) {
            return getUntypedList().lastIndexOf(item, start);
        }
        public static EntryList of(Entry ... items) {
            EntryList result = new EntryList(items.length);
            for (Entry item : items) {
                result.add(item);
            }
            return result;
        }
        public final void set(int index, Entry item) {
            getUntypedList().set(index, item);
        }
        /**
         * Copies only Entry instances, in order, and passes true to shareWith if anything else was
         * present: [e, null] gives [e] and true.
         */
        public static EntryList share(ListBase list) {
            UntypedList items = list.getUntypedList();
            int n = items.length();
            EntryList result = new EntryList(n);
            boolean replace = false;
            for (int i = 0; i < n; i++) {
                Object item = items.get(i);
                if (item instanceof Entry) {
                    Entry typedItem = (Entry)item;
                    result.add(typedItem);
                }
                else {
                    replace = true;
                }
            }
            result.shareWith(list, replace);
            return result;
        }
        public final Entry single() {
            return Any_as_csdl_LegacyAssociationMap_Entry.cast(getUntypedList().single());
        }
        public final EntryList slice(int start) {
            return slice(start, Integer.MAX_VALUE);
        }
        public final EntryList slice(int start, int end) {
            UntypedList list = getUntypedList();
            int startIndex = list.startRange(start);
            int endIndex = list.endRange(end);
            // The capacity is endIndex minus startIndex of the normalised range that addRange
            // copies.
            EntryList result = new EntryList(endIndex - startIndex);
            result.getUntypedList().addRange(list, startIndex, endIndex);
            return result;
        }
        public List<Entry> toGeneric() {
            return new GenericList<>(this);
        }
    }
}

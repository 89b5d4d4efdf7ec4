/*
 * Maps string keys to annotation terms on top of an UntypedMapFromString, casting stored objects
 * back to AnnotationTerm on every read. add keys each term by its local name, while sorted values
 * follow the list comparer on the qualified name, so key order and value order can differ. entries
 * builds Entry pairs, and sortedEntries orders them through CompareKeys, which wraps each key as a
 * StringValue and defers to the string list comparer. A shared empty instance allocates no storage
 * and uses the empty untyped map instead.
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

public class AnnotationTermMap extends MapBase {
    public AnnotationTermMap() {
        this(16);
    }

    /**
     * Integer.MIN_VALUE is the marker for the shared empty instance: it leaves _untyped at
     * UntypedMapFromString.empty instead of allocating a map. Any other capacity, including 0,
     * allocates a fresh map.
     */
    public AnnotationTermMap(int capacity) {
        if (capacity != Integer.MIN_VALUE) {
            _untyped = new UntypedMapFromString(capacity);
        }
    }

    /**
     * Keys the term by its local name, so two terms that share a local name but differ in
     * qualified name replace each other, with the later one kept. A lookup must therefore use the
     * local name.
     */
    public void add(AnnotationTerm value) {
        set(value.getLocalName(), value);
    }

    /**
     * Sizes the new map to the current size and copies every key and value pair one by one. The
     * term objects themselves are shared by both maps, but later sets or removes on either map do
     * not affect the other.
     */
    public AnnotationTermMap copy() {
        AnnotationTermMap newMap = new AnnotationTermMap(size());
        UntypedMapFromString newUntyped = newMap._untyped;
        for (MapIteratorFromString it = _untyped.iteratorFromString(); it.next(); ) {
            newUntyped.setWithString(it.getKey(), it.getValue());
        }
        return newMap;
    }

    /**
     * Same as remove; it returns whatever removeWithString reports for the key.
     */
    public boolean delete(String key) {
        return remove(key);
    }

    /**
     * Produces one new Entry per stored pair in iteration order, casting each value to
     * AnnotationTerm. Changing an entry's key or value does not change the map.
     */
    public EntryList entries() {
        EntryList list = new EntryList(_untyped.size());
        for (MapIteratorFromString it = _untyped.iteratorFromString(); it.next(); ) {
            String key = it.getKey();
            AnnotationTerm value = Any_as_data_AnnotationTerm.cast(it.getValue());
            Entry entry = newEntry(value, key);
            list.add(entry);
        }
        return list;
    }

    /**
     * Returns null for a missing key instead of failing, whereas getRequired delegates to
     * getRequiredWithString.
     */
    public AnnotationTerm get(String key) {
        Object value = _untyped.getWithString(key);
        if (value != null) {
            return Any_as_data_AnnotationTerm.cast(value);
        }
        return null;
    }

    public AnnotationTerm getRequired(String key) {
        return Any_as_data_AnnotationTerm.cast(_untyped.getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap() {
        return _untyped;
    }

    public boolean has(String key) {
        return _untyped.hasWithString(key);
    }

    /**
     * Builds a new StringList sized to the map and fills it through copyKeysTo. Later changes to
     * the map do not alter the returned list object.
     */
    public StringList keys() {
        StringList list = new StringList(size());
        _untyped.copyKeysTo(list.getUntypedList());
        return list;
    }

    public boolean remove(String key) {
        return _untyped.removeWithString(key);
    }

    public void set(String key, AnnotationTerm value) {
        _untyped.setWithString(key, value);
    }

    public AnnotationTermMap setThis(String key, AnnotationTerm value) {
        set(key, value);
        return this;
    }

    /**
     * Sorts by key only. The comparer of StringList.empty is wrapped in CompareKeys, which turns
     * both keys into StringValue objects before comparing, so values never influence the order.
     */
    public EntryList sortedEntries() {
        EntryList entries = entries();
        entries.sortWith(newCompareKeys(StringList.empty.getComparer()));
        return entries;
    }

    public StringList sortedKeys() {
        return keys().sorted();
    }

    /**
     * Orders by the terms' qualified names through AnnotationTermList.sorted, not by the
     * local-name keys, so this order need not match sortedKeys.
     */
    public AnnotationTermList sortedValues() {
        return values().sorted();
    }

    public AnnotationTermList values() {
        AnnotationTermList list = new AnnotationTermList(size());
        _untyped.copyValuesTo(list.getUntypedList());
        return list;
    }

    /**
     * Starts as the shared empty untyped map and is replaced only in the constructor, when the
     * capacity is not the Integer.MIN_VALUE marker.
     */
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

    public static final AnnotationTermMap empty = new AnnotationTermMap(Integer.MIN_VALUE);

    private static Entry newEntry(AnnotationTerm value, String key) {
        Entry x = new Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }
    private static CompareKeys newCompareKeys(Comparer comparer) {
        CompareKeys x = new CompareKeys();
        x.setComparer(comparer);
        return x;
    }
    /**
     * Key and value pair produced by entries. The key defaults to the empty string, and the value
     * is read through CheckProperty.isDefined under the name "value".
     */
    public static class Entry {
        public final String getKey() {
            return key_;
        }

        public final AnnotationTerm getValue() {
            return CheckProperty.isDefined(this, "value", value_);
        }

        public final void setKey(String value) {
            key_ = value;
        }

        public final void setValue(AnnotationTerm value) {
            value_ = value;
        }

        private String key_ = "";
        private AnnotationTerm value_;
    }
    /**
     * Typed list of entries built the same way as AnnotationTermList, casting reads through
     * Any_as_data_AnnotationTermMap_Entry. It declares no comparer of its own, so sortedEntries
     * supplies CompareKeys explicitly.
     */
    public static class EntryList extends ListBase implements Iterable<Entry> {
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

        public final EntryList filter(Function1<Entry, Boolean> predicate) {
            int capacity = length();
            // Uses the same capacity rule as the other filters: at most 4, growing as matches are
            // added, with matches kept in order.
            EntryList result = new EntryList(capacity > 4 ? 4 : capacity);

            EntryList item_list = this;
            for (int item_index = 0, item_count = item_list.length(); item_index < item_count; item_index++) {
                Entry item = item_list.get(item_index);
                if (predicate.call(item).booleanValue()) {
                    result.add(item);
                }
            }

            return result;
        }

        public final Entry first() {
            return Any_as_data_AnnotationTermMap_Entry.cast(getUntypedList().first());
        }

        public static EntryList from(List<Entry> list) {
            return EntryList.share(new GenericList<Entry>(list).toAnyList());
        }

        public final Entry get(int index) {
            return Any_as_data_AnnotationTermMap_Entry.cast(getUntypedList().get(index));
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

        public Iterator<Entry> iterator() {
            return toGeneric().iterator();
        }

        public final Entry last() {
            return Any_as_data_AnnotationTermMap_Entry.cast(getUntypedList().last());
        }

        public final int lastIndexOf(Entry item) {
            return lastIndexOf(item, Integer.MAX_VALUE);
        }

        public final int lastIndexOf(Entry item, int start) {
            return getUntypedList().lastIndexOf(item, start);
        }

        public static EntryList of(Entry... items) {
            EntryList list = new EntryList(items.length);
            for (Entry item : items) {
                list.add(item);
            }
            return list;
        }

        public final void set(int index, Entry item) {
            getUntypedList().set(index, item);
        }

        /**
         * Keeps, in order, only the items that are Entry objects. It passes replace to shareWith
         * as true when any item was skipped.
         */
        public static EntryList share(ListBase list) {
            UntypedList items = list.getUntypedList();
            int length = items.length();
            EntryList result = new EntryList(length);
            boolean replace = false;
            for (int index = 0; index < length; index++) {
                Object item = items.get(index);
                if (item instanceof Entry) {
                    Entry downcast_item = (Entry) item;
                    result.add(downcast_item);
                } else {
                    replace = true;
                }
            }
            result.shareWith(list, replace);
            return result;
        }

        public final Entry single() {
            return Any_as_data_AnnotationTermMap_Entry.cast(getUntypedList().single());
        }

        public final EntryList slice(int start) {
            return slice(start, Integer.MAX_VALUE);
        }

        /**
         * startRange and endRange turn the requested bounds into indices, and the new list is
         * sized to exactly endIndex minus startIndex before the range is copied.
         */
        public final EntryList slice(int start, int end) {
            UntypedList list = getUntypedList();
            int startIndex = list.startRange(start);
            int endIndex = list.endRange(end);
            EntryList sliced = new EntryList(endIndex - startIndex);
            sliced.getUntypedList().addRange(list, startIndex, endIndex);
            return sliced;
        }

        public List<Entry> toGeneric() {
            return new GenericList<Entry>(this);
        }

        public static final EntryList empty = new EntryList(Integer.MIN_VALUE);
    }
    /* package */ static class CompareKeys extends Comparer {
        public final Comparer getComparer() {
            return CheckProperty.isDefined(this, "comparer", comparer_);
        }

        public final void setComparer(Comparer value) {
            comparer_ = value;
        }

        private Comparer comparer_;

        /**
         * Casts both arguments to Entry and compares only their keys, each wrapped as a
         * StringValue, with the configured comparer. That comparer is read through
         * CheckProperty.isDefined, and newCompareKeys sets it before the instance is used.
         */
        public int compare(Object first, Object second) {
            Entry a = Any_as_data_AnnotationTermMap_Entry.cast(first);
            Entry b = Any_as_data_AnnotationTermMap_Entry.cast(second);
            return getComparer().compare(StringValue.of(a.getKey()), StringValue.of(b.getKey()));
        }
    }
}

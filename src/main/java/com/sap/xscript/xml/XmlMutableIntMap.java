/*
 * Wraps an untyped string-keyed map so that its values are read back as MutableInt counters; get
 * and entries cast each stored object, and entries snapshots the pairs into a new EntryList of
 * Entry objects.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.MutableInt;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.MapBase;

/**
 * Maps strings to mutable counters, as XmlCompression uses it to count names and texts.
 */
public class XmlMutableIntMap extends MapBase {
    /**
     * One key/value pair produced by entries; the key starts as an empty string and the value
     * starts unset.
     */
    public static class Entry {
        private String key_ = "";
        private MutableInt value_;

        public final String getKey() {
            return key_;
        }

        public final MutableInt getValue() {
            // Reads go through CheckProperty.isDefined, keyed by the property name "value".
            return CheckProperty.isDefined(this, "value", value_);
        }

        public final void setKey(String value) {
            key_ = value;
        }

        public final void setValue(MutableInt value) {
            value_ = value;
        }
    }

    /**
     * Typed list of entries over ListBase; get casts back through
     * Any_as_xml_XmlMutableIntMap_Entry, and the default capacity is 4.
     */
    public static class EntryList extends ListBase {
        public EntryList() {
            this(4);
        }

        public EntryList(int capacity) {
            super(capacity);
        }

        public final void add(Entry item) {
            getUntypedList().add(item);
        }

        public final Entry get(int index) {
            return Any_as_xml_XmlMutableIntMap_Entry.cast(getUntypedList().get(index));
        }
    }

    /**
     * The only storage; getUntypedMap exposes it to MapBase, so stored values must be MutableInt
     * for get and entries to cast them.
     */
    private UntypedMapFromString _untyped;

    public XmlMutableIntMap() {
        this(16);
    }

    public XmlMutableIntMap(int capacity) {
        _untyped = new UntypedMapFromString(capacity);
    }

    /**
     * Entries follow the iteration order of the underlying map.
     */
    public EntryList entries() {
        // Presized to the map's size so the list holds exactly one Entry per key.
        EntryList list = new EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            // create takes the value before the key, the reverse of Entry's setter order; a stored
            // value that is not a MutableInt throws here.
            Entry entry = create(Any_as_core_MutableInt.cast(iterator.getValue()), iterator.getKey());
            list.add(entry);
        }
        return list;
    }

    /**
     * Returns null for a missing key.
     */
    public MutableInt get(String key) {
        Object value = _untyped.getWithString(key);
        // A null lookup result, meaning a missing key, is returned as null instead of being cast.
        if (value != null) {
            return Any_as_core_MutableInt.cast(value);
        }
        return null;
    }

    @Override
    public UntypedMap getUntypedMap() {
        return _untyped;
    }

    public void set(String key, MutableInt value) {
        _untyped.setWithString(key, value);
    }

    private static Entry create(MutableInt value, String key) {
        Entry x = new Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }
}

/*
 * Stores CsdlAssociation values under String keys in an UntypedMapFromString and offers typed
 * access over it. Lookups cast stored values back through
 * Any_as_xscript_csdl_CsdlAssociation.cast. keys, values and entries each copy the current
 * contents into a newly built list.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.StringList;

/**
 * Map from String keys to CsdlAssociation values over MapBase, kept in an UntypedMapFromString.
 */
class CsdlAssociationMap extends MapBase {
    /**
     * Starts as the shared UntypedMapFromString.empty and is replaced only when the capacity is
     * not Integer.MIN_VALUE; the static empty instance passes that value, so it keeps the shared
     * backing map.
     */
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

  // constructors and static methods
    public CsdlAssociationMap() {
        this(16);
    }

    public CsdlAssociationMap(int capacity) {
        if (capacity != Integer.MIN_VALUE)
            _untyped = new UntypedMapFromString(capacity);
    }

  // APIs
    public boolean delete(String key) {
        return _untyped.removeWithString(key);
    }

    public CsdlAssociationMap_EntryList entries() {
        // Walks the map's iterator and builds one entry per pair; the list is presized to the
        // map's size, and a value that is not a CsdlAssociation throws CastException.
        CsdlAssociationMap_EntryList list = new CsdlAssociationMap_EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();

        while (iterator.next()) {
            CsdlAssociationMap_Entry entry = createEntry(Any_as_xscript_csdl_CsdlAssociation.cast(iterator.getValue()), iterator.getKey());
            list.add(entry);
        }

        return list;
    }

    public CsdlAssociation get(String key) {
        // A null from the backing map is returned as null. A non-null value of another type throws
        // CastException.
        Object value = _untyped.getWithString(key);
        if (value != null) {
            return Any_as_xscript_csdl_CsdlAssociation.cast(value);
        }
        return null;
    }

    public CsdlAssociation getRequired(String key) {
        return Any_as_xscript_csdl_CsdlAssociation.cast(_untyped.getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap() {
        return _untyped;
    }

    public boolean has(String key) {
        return _untyped.hasWithString(key);
    }

    public StringList keys() {
        StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    public CsdlAssociationMap set(String key, CsdlAssociation value) {
        // Stores the value under the key through setWithString and returns this, so calls can be
        // chained.
        _untyped.setWithString(key, value);
        return this;
    }

    public CsdlAssociationList values() {
        CsdlAssociationList result = new CsdlAssociationList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    /**
     * Fills a new entry with the value first and then the key; entries is the only caller.
     */
    private static CsdlAssociationMap_Entry createEntry(CsdlAssociation value, String key) {
        CsdlAssociationMap_Entry x = new CsdlAssociationMap_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }

    // static fields
    public static final CsdlAssociationMap empty = new CsdlAssociationMap(Integer.MIN_VALUE);
}

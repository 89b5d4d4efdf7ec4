package com.sap.xscript.csdl;

import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringValue;

/**
 * Map from String keys to CsdlAssociation values over MapBase. Every key is wrapped with
 * StringValue.of before it reaches the untyped map.
 */
class CsdlAssociationMap extends MapBase {
  // constructors and static methods
    public CsdlAssociationMap() {
        // The default capacity is 16.
        this(16);
    }

    public CsdlAssociationMap(int capacity) {
        super(capacity);
    }

  // APIs
    public boolean delete(String key) {
        return getUntypedMap().delete(StringValue.of(key));
    }

    public CsdlAssociationMap_EntryList entries() {
        // The untyped entries alternate key and value, so n items make n / 2 entries. For example,
        // 6 items give 3 entries, each key at an even index and its value at the next odd index.
        UntypedList pairs = getUntypedMap().entries();
        int n = pairs.length();
        CsdlAssociationMap_EntryList list = new CsdlAssociationMap_EntryList(n / 2);

        for (int i = 0; i < n; i += 2) {
            Object key = pairs.get(i);
            Object value = pairs.get(i + 1);
            CsdlAssociationMap_Entry entry = createEntry(Any_as_xscript_csdl_CsdlAssociation.cast(value), StringValue.getString(key));
            list.add(entry);
        }

        return list;
    }

    public CsdlAssociation get(String key) {
        Object value = getUntypedMap().get(StringValue.of(key));
        // A missing key reads as null and is returned as null. Only non-null values are cast.
        if (value != null) {
            return Any_as_xscript_csdl_CsdlAssociation.cast(value);
        }
        return null;
    }

    public CsdlAssociation getRequired(String key) {
        // Unlike get, a null from getRequired is not let through; the cast throws.
        return Any_as_xscript_csdl_CsdlAssociation.cast(getUntypedMap().getRequired(StringValue.of(key)));
    }

    public boolean has(String key) {
        return getUntypedMap().has(StringValue.of(key));
    }

    public StringList keys() {
        StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    public CsdlAssociationMap set(String key, CsdlAssociation value) {
        // Returns this, so sets can be chained.
        getUntypedMap().set(StringValue.of(key), value);
        return this;
    }

    public CsdlAssociationList values() {
        CsdlAssociationList result = new CsdlAssociationList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    /**
     * The parameter order is value first, then key.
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

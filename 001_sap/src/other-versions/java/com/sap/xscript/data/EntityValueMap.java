/*
 * Maps string keys to entity values over an inherited untyped map. Every key is wrapped with
 * StringValue.of before it is stored, looked up or deleted, so all access paths use the same key
 * form. Reads cast stored objects back to EntityValue, and keys, values and entries each return a
 * newly built collection.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class EntityValueMap extends MapBase
{
    public static final EntityValueMap empty = new EntityValueMap(Integer.MIN_VALUE);

    public EntityValueMap() {
        this(16);
    }

    public EntityValueMap(int initial_capacity) {
        super(initial_capacity);
    }

    public boolean delete(String key) {
        return getUntypedMap().delete(StringValue.of(key));
    }

    public EntityValueMap_EntryList entries() {
        // The untyped map returns keys and values interleaved. A map with three pairs gives six
        // items and so three entries, and i steps by two to read each key with its value.
        UntypedList pairs = getUntypedMap().entries();
        int n = pairs.length();
        EntityValueMap_EntryList list = new EntityValueMap_EntryList(n / 2);
        for (int i = 0; i < n; i += 2) {
            Object key = pairs.get(i);
            Object value = pairs.get(i + 1);
            EntityValueMap_Entry entry = newEntry(Any_as_xscript_data_EntityValue.cast(value), StringValue.getString(key));
            list.add(entry);
        }
        return list;
    }

    public EntityValue get(String key) {
        Object value = getUntypedMap().get(StringValue.of(key));
        // A missing key yields null here without reaching the cast. getRequired, by contrast,
        // passes its lookup straight to the cast.
        if (value != null) {
            return Any_as_xscript_data_EntityValue.cast(value);
        }
        return null;
    }

    public EntityValue getRequired(String key) {
        return Any_as_xscript_data_EntityValue.cast(getUntypedMap().getRequired(StringValue.of(key)));
    }

    public boolean has(String key) {
        return getUntypedMap().has(StringValue.of(key));
    }

    public StringList keys() {
        StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    public EntityValueMap set(String key, EntityValue value) {
        getUntypedMap().set(StringValue.of(key), value);
        return this;
    }

    public EntityValueList values() {
        // The list is sized to the map's count before the values are copied across.
        EntityValueList result = new EntityValueList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static EntityValueMap_Entry newEntry(EntityValue value, String key) {
        EntityValueMap_Entry entry = new EntityValueMap_Entry();
        entry.setValue(value);
        entry.setKey(key);
        return entry;
    }
}

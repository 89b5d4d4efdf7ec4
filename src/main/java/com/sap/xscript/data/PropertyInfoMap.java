/*
 * Maps string keys to PropertyInfo values on top of an untyped string-keyed map, and casts each
 * stored value back to PropertyInfo when it is read out. The constructor picks the backing map:
 * any capacity except Integer.MIN_VALUE gets a new map, while that marker keeps the shared empty
 * one, which is how the static empty instance is built. entries, keys and values each copy the
 * current contents into new lists sized from the current size.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.core.UntypedMapFromString;

public class PropertyInfoMap extends MapBase
{
    /**
     * Starts as the shared empty map, and only the constructor replaces it, so instances built
     * with the marker all point at the same backing object.
     */
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

    public PropertyInfoMap()
    {
        // Default capacity of 16.
        this(16);
    }

    public PropertyInfoMap(int n)
    {
        if (n != Integer.MIN_VALUE)
            _untyped = new UntypedMapFromString(n);
    }

    public boolean delete(String key)
    {
        return _untyped.removeWithString(key);
    }

    private static PropertyInfoMap_Entry createEntry(PropertyInfo value, String key)
    {
        PropertyInfoMap_Entry e = new PropertyInfoMap_Entry();
        e.setValue(value);
        e.setKey(key);
        return e;
    }

    public PropertyInfoMap_EntryList entries()
    {
        // Each call builds fresh entry objects, so changing an entry afterwards does not change
        // the map.
        PropertyInfoMap_EntryList list = new PropertyInfoMap_EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next())
        {
            PropertyInfoMap_Entry e = createEntry(Any_as_xscript_data_PropertyInfo.cast(iterator.getValue()), iterator.getKey());
            list.add(e);
        }
        return list;
    }

    /**
     * Returns null when the key is absent instead of casting; use getRequired when the key must
     * exist.
     */
    public PropertyInfo get(String key)
    {
        Object value = _untyped.getWithString(key);
        if (value != null)
        {
            return Any_as_xscript_data_PropertyInfo.cast(value);
        }
        return null;
    }

    public PropertyInfo getRequired(String key)
    {
        // Unlike get, the missing-key case is left to getRequiredWithString instead of returning
        // null.
        return Any_as_xscript_data_PropertyInfo.cast(_untyped.getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap()
    {
        return _untyped;
    }

    public boolean has(String key)
    {
        return _untyped.hasWithString(key);
    }

    public StringList keys()
    {
        StringList keys = new StringList(this.size());
        getUntypedMap().copyKeysTo(keys.getUntypedList());
        return keys;
    }

    public PropertyInfoMap set(String key, PropertyInfo value)
    {
        _untyped.setWithString(key, value);
        return this;
    }

    public PropertyInfoList values()
    {
        PropertyInfoList values = new PropertyInfoList(this.size());
        getUntypedMap().copyValuesTo(values.getUntypedList());
        return values;
    }

    public static final PropertyInfoMap empty = new PropertyInfoMap(Integer.MIN_VALUE);
}

package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class PropertyInfoMap extends MapBase
{
    public PropertyInfoMap()
    {
        // Default capacity of 16.
        this(16);
    }

    public PropertyInfoMap(int n)
    {
        super(n);
    }

    public boolean delete(String key)
    {
        return getUntypedMap().delete(StringValue.of(key));
    }

    private static PropertyInfoMap_Entry createEntry(PropertyInfo value, String key)
    {
        PropertyInfoMap_Entry e = new PropertyInfoMap_Entry();
        e.setValue(value);
        e.setKey(key);
        return e;
    }

    /**
     * The underlying list alternates key then value, so n items give n / 2 entries. For example, 6
     * items give 3 entries, read at i = 0, 2 and 4.
     */
    public PropertyInfoMap_EntryList entries()
    {
        UntypedList underlying = getUntypedMap().entries();
        int n = underlying.length();

        PropertyInfoMap_EntryList list = new PropertyInfoMap_EntryList(n / 2);
        for (int i = 0; i < n; i += 2)
        {
            Object ka = underlying.get(i);
            Object va = underlying.get(i + 1);
            PropertyInfoMap_Entry e = createEntry(Any_as_xscript_data_PropertyInfo.cast(va), StringValue.getString(ka));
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
        Object value = getUntypedMap().get(StringValue.of(key));
        if (value != null)
        {
            return Any_as_xscript_data_PropertyInfo.cast(value);
        }
        return null;
    }

    public PropertyInfo getRequired(String key)
    {
        return Any_as_xscript_data_PropertyInfo.cast(getUntypedMap().getRequired(StringValue.of(key)));
    }

    public boolean has(String key)
    {
        return getUntypedMap().has(StringValue.of(key));
    }

    public StringList keys()
    {
        StringList keys = new StringList(this.size());
        getUntypedMap().copyKeysTo(keys.getUntypedList());
        return keys;
    }

    public PropertyInfoMap set(String key, PropertyInfo value)
    {
        // Keys are wrapped with StringValue.of, which matches how get, has and delete look them
        // up.
        getUntypedMap().set(StringValue.of(key), value);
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

package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

//  A mutable string-to-string map.
public class StringMap extends MapBase
{
    /**
     * One shared instance, built with Integer.MIN_VALUE as its capacity.
     */
    public static final StringMap empty = new StringMap(Integer.MIN_VALUE);

    //  Initializes an empty map.
    public StringMap()
    {
        this(16);
    }

    //  Initializes a map with the specified initial capacity.
    public StringMap(int capacity)
    {
        super(capacity);
    }

    //  Removes a key from the map. Returns whether the key was in the map before.
    public boolean delete(String key)
    {
        return getUntypedMap().delete(StringValue.of(key));
    }

    //  Returns the key-value pairs (= entries) in the map.
    public StringMap_EntryList entries()
    {
        // The untyped entries list holds keys and values in alternating pairs. For example, [k1,
        // v1, k2, v2] yields count / 2 = 2 entries.
        UntypedList source = getUntypedMap().entries();
        int count = source.length();
        StringMap_EntryList result = new StringMap_EntryList(count / 2);
        for (int index = 0; index < count; index += 2)
        {
            Object key = source.get(index);
            Object value = source.get(index + 1);
            // _new1 takes the value before the key, matching its parameter order.
            StringMap_Entry element = _new1(StringValue.getString(value), StringValue.getString(key));
            result.add(element);
        }
        return result;
    }

    //  Returns the value associated with the key or null if not found.
    public String get(String key)
    {
        // A stored value can never be null because set wraps it with StringValue.of. A null return
        // therefore means only that the key is absent.
        Object value = getUntypedMap().get(StringValue.of(key));
        if (value != null)
            return StringValue.getString(value);
        return null;
    }

    //  Returns the value associated with the key. Asserts that the key was found.
    public String getRequired(String key)
    {
        return StringValue.getString(getUntypedMap().getRequired(StringValue.of(key)));
    }

    //  Returns whether the map contains the specified key.
    public boolean has(String key)
    {
        return getUntypedMap().has(StringValue.of(key));
    }

    //  Returns the inverse map, where old keys and values swap their roles.
    public StringMap inverse()
    {
        return Map_invert_StringMap_StringMap.call(this);
    }

    //  Returns an unordered list of keys.
    public StringList keys()
    {
        StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    //  Assigns a value to the key. If the key already exists, assigns the new value to the old key.
    public StringMap set(String key, String value)
    {
        // Both the key and the value must be non-null, or StringValue.of throws.
        getUntypedMap().set(StringValue.of(key), StringValue.of(value));
        return this;
    }

    //  Returns an unordered list of values.
    public StringList values()
    {
        StringList result = new StringList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    /**
     * Parameters are ordered value, then key.
     */
    private static StringMap_Entry _new1(String value, String key)
    {
        StringMap_Entry x = new StringMap_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }
}

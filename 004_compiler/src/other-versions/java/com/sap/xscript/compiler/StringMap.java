/*
 * Maps string keys to string values over an UntypedMapFromString, storing each value wrapped by
 * StringValue.of and unwrapping it on reads. The methods keys, values and entries copy the
 * contents out into new lists, and the sorted variants sort those copies, so the map itself is
 * never reordered.
 */
package com.sap.xscript.compiler;

class StringMap
    extends MapBase
{
    public StringMap()
    {
        this(16);
    }

    /**
     * Integer.MIN_VALUE skips allocation and leaves _untyped as UntypedMapFromString.empty; the
     * static empty map is built this way.
     */
    public StringMap(int capacity)
    {
        if (capacity != Integer.MIN_VALUE) {
            _untyped = new UntypedMapFromString(capacity);
        }
    }

    /**
     * The stored values are copied as they are, already wrapped, so they are not unwrapped and
     * wrapped again.
     */
    public StringMap copy()
    {
        StringMap result = new StringMap(size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        }
        return result;
    }

    public boolean delete(String key)
    {
        return remove(key);
    }

    public StringMap_EntryList entries()
    {
        StringMap_EntryList list;
        list = new StringMap_EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next()) {
            String key = iterator.getKey();
            String value = StringValue.unwrap(iterator.getValue());
            StringMap_Entry entry = newEntry(value, key);
            list.add(entry);
        }
        return list;
    }

    /**
     * Returns null when the key has no value instead of failing; getRequired leaves the missing
     * case to getRequiredWithString.
     */
    public String get(String key)
    {
        Object value = _untyped.getWithString(key);
        if (value != null) {
            return StringValue.unwrap(value);
        }
        else {
            return null;
        }
    }

    public String getRequired(String key)
    {
        return StringValue.unwrap(_untyped.getRequiredWithString(key));
    }

    @Override()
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
        StringList result = new StringList(size());
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }

    public boolean remove(String key)
    {
        return _untyped.removeWithString(key);
    }

    public void set(String key, String value)
    {
        _untyped.setWithString(key, StringValue.of(value));
    }

    public StringMap setThis(String key, String value)
    {
        set(key, value);
        return this;
    }

    /**
     * Sorts the copied entries by key: StringMap_CompareKeys wraps each key as StringValue and
     * hands both to the list comparer taken from StringList.empty.
     */
    public StringMap_EntryList sortedEntries()
    {
        StringMap_EntryList entries = entries();
        entries.sortWith(newCompareKeys(StringList.empty.getComparer()));
        return entries;
    }

    public StringList sortedKeys()
    {
        return keys().sorted();
    }

    public StringList sortedValues()
    {
        return values().sorted();
    }

    public StringList values()
    {
        StringList result = new StringList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }

    /**
     * Parameters come value first, then key, so callers must pass them in that order.
     */
    private static StringMap_Entry newEntry(String value, String key)
    {
        StringMap_Entry result = new StringMap_Entry();
        result.setValue(value);
        result.setKey(key);
        return result;
    }

    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

    private static StringMap_CompareKeys newCompareKeys(Comparer comparer)
    {
        StringMap_CompareKeys result = new StringMap_CompareKeys();
        result.setComparer(comparer);
        return result;
    }

    public static final StringMap empty = new StringMap(Integer.MIN_VALUE);
}

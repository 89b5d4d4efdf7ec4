package com.sap.xscript.compiler;

/** Map with a string key mapping to compiler.DataType values. */
class DataTypeMap extends MapBase {
    public DataTypeMap() {
        this(16);
    }

    public DataTypeMap(int capacity) {
        // The Integer.MIN_VALUE sentinel skips allocation, so _untyped stays the shared
        // UntypedMapFromString.empty. Only the static empty instance uses it.
        if (capacity != Integer.MIN_VALUE)
            _untyped = new UntypedMapFromString(capacity);
    }

    public DataTypeMap copy() {
        DataTypeMap result = new DataTypeMap(size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iterator = _untyped.iteratorFromString();

        while (iterator.next()) {
            // Entries are copied, but values are the same DataType objects, not copies.
            untyped.setWithString(iterator.getKey(), iterator.getValue());
        }
        return result;
    }

    /** Delete the entry with the given key and return whether an entry has been removed. */
    public boolean delete(String key) {
        // Same as remove.
        return remove(key);
    }

    /** Creates a new list with a copy of all the entries in the map. */
    public DataTypeMap_EntryList entries() {
        DataTypeMap_EntryList list = new DataTypeMap_EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();

        while (iterator.next()) {
            String key = iterator.getKey();
            DataType value = Any_as_compiler_DataType.cast(iterator.getValue());
            DataTypeMap_Entry entry = createEntry(value, key);
            list.add(entry);
        }
        return list;
    }

    public DataType get(String key) {
        Object value = _untyped.getWithString(key);
        // Returns null both for a missing key and for a key stored with a null value; use has to
        // tell them apart.
        if (value != null)
            return Any_as_compiler_DataType.cast(value);
        else
            return null;
    }

    /** Get required map value. Fails if a value for the specified key does not exist in the map. */
    public DataType getRequired(String key) {
        return Any_as_compiler_DataType.cast(_untyped.getRequiredWithString(key));
    }

    public UntypedMap getUntypedMap() {
        return _untyped;
    }

    /** Check if an entry exists for the key. Required since the value can be null. */
    public boolean has(String key) {
        return _untyped.hasWithString(key);
    }

    /** Creates a new list with a copy of all the keys in the map. */
    public StringList keys() {
        StringList result = new StringList(size());
        _untyped.copyKeysTo(result.getUntypedList());
        return result;
    }

    /** Remove one entry from the map and return whether an entry has been removed. */
    public boolean remove(String key) {
        return _untyped.removeWithString(key);
    }

    public void set(String key, DataType value) {
        _untyped.setWithString(key, value);
    }

    public DataTypeMap setThis(String key, DataType value) {
        set(key, value);
        return this;
    }

    /** Creates a new list with a copy of all the entries in the map, sorted by key. */
    public DataTypeMap_EntryList sortedEntries() {
        DataTypeMap_EntryList entries = entries();
        // Sorts by key using the StringList comparer, wrapped so it compares entry keys.
        entries.sortWith(createCompareKeys(StringList.empty.getComparer()));
        return entries;
    }

    /** Creates a new list with a copy of all the keys in the map, sorted using the default string ordering. */
    public StringList sortedKeys() {
        return keys().sorted();
    }

    /** Creates a new list with a copy of all the values in the map, sorted using the default ordering. */
    public DataTypeList sortedValues() {
        return values().sorted();
    }

    /** Creates a new list with a copy of all the values in the map. */
    public DataTypeList values() {
        DataTypeList result = new DataTypeList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }

    /**
     * The field initializer runs before the constructor body, which replaces it unless the
     * sentinel capacity is given.
     */
    private UntypedMapFromString _untyped = UntypedMapFromString.empty;
    public static final DataTypeMap empty = new DataTypeMap(Integer.MIN_VALUE);

    private static DataTypeMap_Entry createEntry(DataType value, String key) {
        DataTypeMap_Entry x = new DataTypeMap_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }

    private static DataTypeMap_CompareKeys createCompareKeys(Comparer comparer) {
        DataTypeMap_CompareKeys x = new DataTypeMap_CompareKeys();
        x.setComparer(comparer);
        return x;
    }
}

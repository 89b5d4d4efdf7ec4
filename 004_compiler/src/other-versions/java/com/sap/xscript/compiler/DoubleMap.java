/*
 * Maps string keys to double values by storing each value boxed as a DoubleValue in an
 * UntypedMapFromString and unwrapping it on the way out. Every instance starts on the shared empty
 * untyped map and gets its own map only when built with a real capacity, so the static empty
 * instance keeps the shared one. Reads return a null Double, or throw through getRequired, when a
 * key is absent, while entries, keys and values build fresh lists from the current contents.
 */
package com.sap.xscript.compiler;

class DoubleMap extends MapBase
{
    public DoubleMap()
    {
        this(16);
    }

    public DoubleMap(int capacity)
    {
        // Integer.MIN_VALUE marks the shared empty instance
        if (capacity != Integer.MIN_VALUE)
            _untyped = new UntypedMapFromString(capacity);
    }

    /**
     * Sizes the new map to the current count and copies the stored DoubleValue objects as they
     * are, without unwrapping, so later sets on either map do not touch the other's key set.
     */
    public DoubleMap copy()
    {
        DoubleMap result = new DoubleMap(size());
        UntypedMapFromString untyped = result._untyped;
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next())
        {
            String key = iterator.getKey();
            Object value = iterator.getValue();
            untyped.setWithString(key, value);
        }
        return result;
    }

    public boolean delete(String key)
    {
        return remove(key);
    }

    /**
     * Unwraps each stored value into a new DoubleMap_Entry; the list follows the iterator's order.
     */
    public DoubleMap_EntryList entries()
    {
        DoubleMap_EntryList list = new DoubleMap_EntryList(_untyped.size());
        MapIteratorFromString iterator = _untyped.iteratorFromString();
        while (iterator.next())
        {
            String key = iterator.getKey();
            Object item = iterator.getValue();
            double value = DoubleValue.unwrap(item);
            DoubleMap_Entry entry = create(value, key);
            list.add(entry);
        }
        return list;
    }

    /**
     * When the untyped map yields null the result is null rather than 0.0, so a missing key stays
     * distinct from a stored zero.
     */
    public Double get(String key)
    {
        Object value = _untyped.getWithString(key);
        if (value != null)
            return DoubleValue.unwrap(value);
        return null;
    }

    public double getRequired(String key)
    {
        return DoubleValue.unwrap(_untyped.getRequiredWithString(key));
    }

    @Override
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

    /**
     * Wraps the primitive in a new DoubleValue before storing it, which is what get and unwrap
     * expect to find.
     */
    public void set(String key, double value)
    {
        _untyped.setWithString(key, DoubleValue.of(value));
    }

    public DoubleMap setThis(String key, double value)
    {
        set(key, value);
        return this;
    }

    public DoubleList values()
    {
        DoubleList result = new DoubleList(size());
        _untyped.copyValuesTo(result.getUntypedList());
        return result;
    }

    /**
     * Built with the marker capacity, so it never allocates an untyped map of its own.
     */
    public static final DoubleMap empty = new DoubleMap(Integer.MIN_VALUE);

    private UntypedMapFromString _untyped = UntypedMapFromString.empty;

    private static DoubleMap_Entry create(double value, String key)
    {
        DoubleMap_Entry x = new DoubleMap_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }
}

/*
 * Holds strings in SetBase's untyped set, boxing each value as a StringValue for add, has and
 * remove, so a null value throws UsageException. Bulk operations and sorting first read a
 * StringList snapshot from values().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;

public class StringSet extends SetBase
{
    // PREDEFINED

    public static final StringSet empty
        = new StringSet(Integer.MIN_VALUE);


    // MAIN

    public StringSet()
    {
        this(16);
    }

    public StringSet(int capacity)
    {
        super(capacity);
    }


    // METHODS

    public void add(String value)
    {
        getUntypedSet().add(StringValue.of(value));
    }

    public void addAll(StringSet from)
    {
        // Walks a snapshot rather than the set itself, so passing this set as from works over a
        // fixed list of values.
        StringList value_list = from.values();
        int value_count = value_list.length();

        for( int value_index = 0; value_index < value_count; ++value_index )
        {
            String value = value_list.get(value_index);
            add(value);
        }
    }

    public StringSet addThis(String value)
    {
        add(value);
        return this;
    }

    public StringSet copy()
    {
        StringSet result = new StringSet(size());
        result.addAll(this);
        return result;
    }

    public boolean delete(String value)
    {
        return remove(value);
    }

    public boolean has(String value)
    {
        return getUntypedSet().has(StringValue.of(value));
    }

    public boolean remove(String value)
    {
        return getUntypedSet().remove(StringValue.of(value));
    }

    public void removeAll(StringSet values)
    {
        StringList value_list = values.values();
        int value_count = value_list.length();

        for( int value_index = 0; value_index < value_count; ++value_index )
        {
            String value = value_list.get(value_index);
            // Whether each value was present is discarded, so values absent from this set are
            // passed over without error.
            Ignore.valueOf_boolean(remove(value));
        }
    }

    public StringList sortedValues()
    {
        return values().sorted();
    }

    public StringList values()
    {
        StringList result = new StringList(size());
        getUntypedSet().copyValuesTo(result.getUntypedList());
        return result;
    }
}

/*
 * Stores a set of int values by wrapping each one in an IntValue and handing insertion, lookup and
 * removal to the untyped set kept by SetBase. values() copies the members out into a new IntList,
 * and addAll, removeAll, copy and sortedValues are all built on that copy.
 */
package com.sap.xscript.compiler;

class IntSet extends SetBase
{
    public IntSet()
    {
        this(16);
    }

    public IntSet(int capacity)
    {
        super(capacity);
    }

    public void add(int value)
    {
        getUntypedSet().add(IntValue.of(value));
    }

    public void addAll(IntSet from)
    {
        // The source's members are copied out first, so adding while looping cannot disturb the
        // loop, even when from is this set.
        IntList value_list = from.values();
        final int value_count = value_list.length();
        for (int value_index = 0; value_index < value_count; value_index++)
        {
            int value = value_list.get(value_index);
            add(value);
        }
    }

    public IntSet addThis(int value)
    {
        add(value);
        return this;
    }

    public IntSet copy()
    {
        // Sizing the new set by size() gives it room for every member before addAll runs.
        IntSet result = new IntSet(size());
        result.addAll(this);
        return result;
    }

    public boolean delete(int value)
    {
        return remove(value);
    }

    public static final IntSet empty = new IntSet(Integer.MIN_VALUE);

    public boolean has(int value)
    {
        return getUntypedSet().has(IntValue.of(value));
    }

    public boolean remove(int value)
    {
        return getUntypedSet().remove(IntValue.of(value));
    }

    public void removeAll(IntSet values)
    {
        IntList value_list = values.values();
        final int value_count = value_list.length();
        for (int value_index = 0; value_index < value_count; value_index++)
        {
            int value = value_list.get(value_index);
            // remove reports whether the value was present, and that result is dropped, so values
            // missing from this set are skipped without error.
            Ignore.valueOf_boolean(remove(value));
        }
    }

    public IntList sortedValues()
    {
        return values().sorted();
    }

    public IntList values()
    {
        IntList result = new IntList(size());
        getUntypedSet().copyValuesTo(result.getUntypedList());
        return result;
    }
}

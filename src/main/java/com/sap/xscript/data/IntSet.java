/*
 * Keeps ints in the inherited untyped set as IntValue boxes, wrapping each int on add, has and
 * remove. Bulk operations iterate over values(), which copies the set's contents into a new
 * IntList. copy fills a new set from this one, so later changes to either set do not affect the
 * other.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;

public class IntSet
    extends SetBase
{
    public static final IntSet empty = new IntSet(Integer.MIN_VALUE);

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
        // Loops over a snapshot list taken from values(), not over the other set itself, so even
        // addAll(this) reads a separate list.
        IntList valueList = from.values();
        int valueCount = valueList.length();

        for (int valueIndex = 0; valueIndex < valueCount; valueIndex += 1)
        {
            int value = valueList.get(valueIndex);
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
        IntSet result = new IntSet(size());
        result.addAll(this);

        return result;
    }

    public boolean delete(int value)
    {
        // Behaves exactly like remove, and its result comes from the untyped set's remove.
        return remove(value);
    }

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
        IntList valueList = values.values();
        int valueCount = valueList.length();

        for (int valueIndex = 0; valueIndex < valueCount; valueIndex += 1)
        {
            int value = valueList.get(valueIndex);
            // The per-value result of remove is deliberately discarded.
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

package com.sap.xscript.data;

//  A set of unique strings.
public class StringSet extends SetBase
{
    /**
     * One shared instance, built with Integer.MIN_VALUE as its capacity.
     */
    public static final StringSet empty = new StringSet(Integer.MIN_VALUE);

    //  Initializes an empty set.
    public StringSet()
    {
        this(16);
    }

    //  Initializes a set with the specified initial capacity.
    public StringSet(int capacity)
    {
        super(capacity);
    }

    //  Adds a string to the set. Returns the 'this' reference.
    public StringSet add(String value)
    {
        // A null value throws in StringValue.of. Adding a string that is already present keeps the
        // set unique.
        getUntypedSet().add(StringValue.of(value));
        return this;
    }

    //  Removes a value from the set. Returns whether the value was in the set before.
    public boolean delete(String value)
    {
        return getUntypedSet().delete(StringValue.of(value));
    }

    //  Returns whether the set contains the specified value.
    public boolean has(String value)
    {
        return getUntypedSet().has(StringValue.of(value));
    }

    //  Returns an unordered list of values from the set.
    public StringList values()
    {
        // The list is given the set's size up front. Its order is not defined.
        StringList result = new StringList(size());
        getUntypedSet().copyValuesTo(result.getUntypedList());
        return result;
    }
}

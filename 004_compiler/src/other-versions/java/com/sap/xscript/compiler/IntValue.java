/*
 * Wraps a single int as a DataValue of type INT with type code 7. Instances come only from create,
 * reached through of or ofNullable, and both pass the value through IntFunction.truncateIfNeeded
 * first. Equality compares the wrapped ints, and hashCode hashes the formatted text from toString.
 */
package com.sap.xscript.compiler;

class IntValue extends DataValue
{
    private int value_ = 0;

    private IntValue()
    {}

    public static int compare(IntValue left, IntValue right)
    {
        int a = left.getValue();
        int b = right.getValue();
        // Returns -1, 0 or 1; for example 3 against 5 gives -1.
        return (a == b) ? 0 : ((a < b) ? -1 : 1);
    }

    public static boolean equal(IntValue left, IntValue right)
    {
        // Two nulls count as equal; a null and a non-null do not.
        if (left == null || right == null)
            return (left == null) == (right == null);

        return (left.getValue() == right.getValue());
    }

    public boolean equals(Object value)
    {
        // unwrap runs only after the instanceof test has passed, so it cannot throw here.
        return (value instanceof IntValue) && unwrap(value) == getValue();
    }

    public DataType getDataType()
    {
        return BasicType.INT;
    }

    public int getTypeCode()
    {
        return 7;
    }

    public final int getValue()
    {
        return value_;
    }

    public int hashCode()
    {
        return PearsonHashing.hashString(toString());
    }

    public static final IntValue zero = of(0);

    public static IntValue of(int value)
    {
        return create(IntFunction.truncateIfNeeded(value));
    }

    public static IntValue ofNullable(Integer value)
    {
        return (value == null) ? null : create(IntFunction.truncateIfNeeded(NullableInt.getValue(value)));
    }

    /**
     * Null gives null; any object that is not an IntValue makes unwrap throw a CastException.
     */
    public static Integer toNullable(Object value)
    {
        return (value == null) ? null : NullableInt.withValue(unwrap(value));
    }

    public String toString()
    {
        return SchemaFormat.formatInt(getValue());
    }

    public static int unwrap(Object value)
    {
        if (!(value instanceof IntValue))
            throw CastException.cannotCast(value, "int");

        IntValue intValue = (IntValue) value;

        return intValue.getValue();
    }

    private static IntValue create(int value)
    {
        IntValue x = new IntValue();
        x.value_ = value;
        return x;
    }
}

/*
 * Boxes a Java int as a DataValue of BasicType.INT with type code 7. of and ofNullable pass the
 * int through IntFunction.truncateIfNeeded and create a new object on every call. Because of that,
 * boxes must be compared by value through equals, compare or equal, never by reference.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class IntValue
    extends DataValue
{
    public static final IntValue zero;

    static
    {
        zero = IntValue.of(0);
    }

    private int value_;

    private IntValue()
    {
        value_ = 0;
    }

    public static int compare(IntValue left, IntValue right)
    {
        int a = left.getValue();
        int b = right.getValue();

        // Returns a three-way result: comparing 3 with 5 gives -1, 5 with 5 gives 0, and 5 with 3
        // gives 1.
        return a == b ? 0 : (a < b ? -1 : 1);
    }

    public static boolean equal(IntValue left, IntValue right)
    {
        if ((left != null) && (right != null))
        {
            return left.getValue() == right.getValue();
        }

        // Reached only when at least one side is null: true if both are null, false if only one
        // is.
        return (left == null) == (right == null);
    }

    @Override
    public boolean equals(Object value)
    {
        // The instanceof test runs first, so unwrap cannot throw here, and any non-IntValue, null
        // included, compares unequal.
        return (value instanceof IntValue) && (unwrap(value) == getValue());
    }

    @Override
    public DataType getDataType()
    {
        return BasicType.INT;
    }

    @Override
    public int getTypeCode()
    {
        return 7;
    }

    public final int getValue()
    {
        return value_;
    }

    @Override
    public int hashCode()
    {
        // Hashes the text form of the value, so two boxes holding the same int get the same hash,
        // consistent with equals.
        return PearsonHashing.hashString(toString());
    }

    public static IntValue of(int value)
    {
        return _new1(IntFunction.truncateIfNeeded(value));
    }

    public static IntValue ofNullable(Integer value)
    {
        return value == null ? null : _new1(IntFunction.truncateIfNeeded(NullableInt.getValue(value)));
    }

    public static Integer toNullable(Object value)
    {
        return value == null ? null : NullableInt.withValue(unwrap(value));
    }

    @Override
    public String toString()
    {
        return SchemaFormat.formatInt(getValue());
    }

    public static int unwrap(Object value)
    {
        if (value instanceof IntValue)
        {
            IntValue varValue = (IntValue)value;

            return varValue.getValue();
        }

        // null also fails the instanceof test, so a null argument reaches this CastException as
        // well.
        throw CastException.cannotCast(value, "int");
    }

    private static IntValue _new1(int value)
    {
        IntValue x = new IntValue();
        x.value_ = value;
        return x;
    }

}

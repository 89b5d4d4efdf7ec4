/*
 * Wraps a single BigInteger as a DataValue of type INTEGER with type code 9. of and ofNullable
 * store the given BigInteger through create without converting it. compare and equal go through
 * IntegerOperator, so ordering and equality follow the numeric value, and hashCode hashes the text
 * from toString.
 */
package com.sap.xscript.compiler;

import java.math.BigInteger;

class IntegerValue extends DataValue
{
    /**
     * This default zero is replaced in create, the only place the field is written.
     */
    private BigInteger value_ = new BigInteger("0");

    private IntegerValue()
    {}

    public static int compare(IntegerValue left, IntegerValue right)
    {
        BigInteger a = left.getValue();
        BigInteger b = right.getValue();
        // Returns -1, 0 or 1; for example 7 against 10 gives -1 because lessThan holds.
        return (IntegerOperator.equal(a, b) ? 0 : (IntegerOperator.lessThan(a, b) ? -1 : 1));
    }

    public static boolean equal(IntegerValue left, IntegerValue right)
    {
        // Two nulls count as equal; a null and a non-null do not.
        if (left == null || right == null)
            return (left == null) == (right == null);

        return IntegerOperator.equal(left.getValue(), right.getValue());
    }

    public boolean equals(Object value)
    {
        // The instanceof test comes first, so unwrap never sees a foreign type here.
        return (value instanceof IntegerValue)
            && IntegerOperator.equal(unwrap(value), this.getValue());
    }

    public DataType getDataType()
    {
        return BasicType.INTEGER;
    }

    public int getTypeCode()
    {
        return 9;
    }

    public final BigInteger getValue()
    {
        return value_;
    }

    public int hashCode()
    {
        return PearsonHashing.hashString(toString());
    }

    public static final IntegerValue zero = of(IntegerFunction.fromInt(0));

    public static IntegerValue of(BigInteger value)
    {
        return create(value);
    }

    public static IntegerValue ofNullable(BigInteger value)
    {
        // Null input gives null, not a wrapped zero.
        return (value == null) ? null : create(NullableInteger.getValue(value));
    }

    public static BigInteger toNullable(Object value)
    {
        // Null gives null; any non-IntegerValue makes unwrap throw a CastException.
        return (value == null) ? null : NullableInteger.withValue(unwrap(value));
    }

    public String toString()
    {
        return SchemaFormat.formatInteger(getValue());
    }

    public static BigInteger unwrap(Object value)
    {
        if (!(value instanceof IntegerValue))
            throw CastException.cannotCast(value, "integer");

        IntegerValue integerValue = (IntegerValue) value;

        return integerValue.getValue();
    }

    private static IntegerValue create(BigInteger value)
    {
        IntegerValue x = new IntegerValue();
        x.value_ = value;
        return x;
    }
}

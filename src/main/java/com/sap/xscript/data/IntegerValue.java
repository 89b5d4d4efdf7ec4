/*
 * Boxes a java.math.BigInteger as a DataValue of BasicType.INTEGER with type code 9. of and
 * ofNullable each create a new object, so values are compared through IntegerOperator in compare,
 * equal and equals rather than by reference. unwrap is the one way back to the raw BigInteger, and
 * it rejects anything that is not an IntegerValue.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.IntegerOperator;
import com.sap.xscript.core.NullableInteger;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

import java.math.BigInteger;

public class IntegerValue
    extends DataValue
{
    public static final IntegerValue zero;

    static
    {
        zero = IntegerValue.of(IntegerFunction.fromInt(0));
    }

    private BigInteger value_;

    private IntegerValue()
    {
        // This zero is only a placeholder, because _new1 overwrites value_ straight after
        // construction.
        value_ = new BigInteger("0");
    }

    public static int compare(IntegerValue left, IntegerValue right)
    {
        BigInteger a = left.getValue();
        BigInteger b = right.getValue();

        // Returns a three-way result built from IntegerOperator.equal and lessThan: 4 against 10
        // gives -1, 10 against 10 gives 0, and 10 against 4 gives 1.
        return IntegerOperator.equal(a, b) ? 0 : (IntegerOperator.lessThan(a, b) ? -1 : 1);
    }

    public static boolean equal(IntegerValue left, IntegerValue right)
    {
        if ((left != null) && (right != null))
        {
            return IntegerOperator.equal(left.getValue(), right.getValue());
        }

        // Only reached when at least one side is null: two nulls count as equal, and a single null
        // does not.
        return (left == null) == (right == null);
    }

    @Override
    public boolean equals(Object value)
    {
        // Checking instanceof before unwrap keeps it from throwing, so null and other types simply
        // return false.
        return (value instanceof IntegerValue) && IntegerOperator.equal(unwrap(value), getValue());
    }

    @Override
    public DataType getDataType()
    {
        return BasicType.INTEGER;
    }

    @Override
    public int getTypeCode()
    {
        return 9;
    }

    public final BigInteger getValue()
    {
        return value_;
    }

    @Override
    public int hashCode()
    {
        // Hashes the formatted text, so equal values give equal hashes, in line with equals.
        return PearsonHashing.hashString(toString());
    }

    public static IntegerValue of(BigInteger value)
    {
        return _new1(value);
    }

    public static IntegerValue ofNullable(BigInteger value)
    {
        // A null argument maps to a null result, and any other value is passed through
        // NullableInteger.getValue before it is boxed.
        return value == null ? null : _new1(NullableInteger.getValue(value));
    }

    public static BigInteger toNullable(Object value)
    {
        return value == null ? null : NullableInteger.withValue(unwrap(value));
    }

    @Override
    public String toString()
    {
        return SchemaFormat.formatInteger(getValue());
    }

    public static BigInteger unwrap(Object value)
    {
        if (value instanceof IntegerValue)
        {
            IntegerValue varValue = (IntegerValue)value;

            return varValue.getValue();
        }

        // null fails instanceof, so null input also ends in this CastException.
        throw CastException.cannotCast(value, "integer");
    }

    private static IntegerValue _new1(BigInteger value)
    {
        IntegerValue x = new IntegerValue();
        x.value_ = value;
        return x;
    }

}

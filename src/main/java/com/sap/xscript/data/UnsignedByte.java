/*
 * Wraps an int as a DataValue with type code 13. Values are built only through of and ofNullable
 * and read back through getInt, unwrap and toNullable. equals compares the int values, and
 * hashCode hashes the text from toString, so equal values hash alike.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class UnsignedByte extends DataValue
{
    private UnsignedByte()
    {
    }

    //  Compares two byte values.
    public static int compare(UnsignedByte x, UnsignedByte y)
    {
        int a = x.getValue();
        int b = y.getValue();
        // Returns -1, 0 or 1 rather than a - b; compare(2, 7) gives -1.
        return a == b ? 0 : a < b ? -1 : 1;
    }

    //  Returns whether two byte values are equal.
    //  == and != with reference types actually compares the *references*, not the *values*.
    public static boolean equal(UnsignedByte x, UnsignedByte y)
    {
        // Two nulls count as equal; one null never matches a value.
        if (x == null || y == null)
            return ((x == null) == (y == null));
        else
            return x.getValue() == y.getValue();
    }

    @Override
    public boolean equals(Object value)
    {
        return value instanceof UnsignedByte && getInt(value) == getValue();
    }

    @Override
    public DataType getDataType()
    {
        return DataType.forCode(13);
    }

    /**
     * The name newer callers use for getInt.
     */
    public static int unwrap(Object value)
    {
        return getInt(value);
    }

    public static int getInt(Object value)
    {
        UnsignedByte dataValue;
        // Null and other types both throw CastException, since null fails instanceof.
        if (value instanceof UnsignedByte)
            dataValue = (UnsignedByte)value;
        else
            throw CastException.cannotCast(value, "int");

        return dataValue.getValue();
    }

    public int getValue()
    {
        return value_;
    }

    @Override
    public int hashCode()
    {
        return PearsonHashing.hashString(toString());
    }

    //  Creates a UnsignedByte value with the specified value.
    public static UnsignedByte of(int value)
    {
        return _new1(value);
    }

    //  Creates a UnsignedByte value with the specified value.
    public static UnsignedByte ofNullable(Integer value)
    {
        return value == null ? null : _new1(NullableInt.getValue(value));
    }

    public static int toInt(byte value)
    {
        // Reads a Java byte as unsigned, so byte -1 becomes 255 and -128 becomes 128.
        return Byte.toUnsignedInt(value);
    }

    public static Integer toNullable(Object value)
    {
        // Null passes through as null; any other non-UnsignedByte still throws in getInt.
        return value == null ? null : NullableInt.withValue(getInt(value));
    }

    @Override
    public String toString()
    {
        return SchemaFormat.formatInt(getValue());
    }

    private static UnsignedByte _new1(int value)
    {
        UnsignedByte x = new UnsignedByte();
        x.value_ = value;
        return x;
    }

    private int value_ = 0;
}

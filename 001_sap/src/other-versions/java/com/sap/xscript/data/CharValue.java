package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.NullableChar;
import com.sap.xscript.core.PearsonHashing;

public class CharValue extends DataValue
{
    public static int compare(CharValue x, CharValue y)
    {
        char a, b;
        if (x == null || y == null) {
            return (x == null ? 0 : 1) - (y == null ? 0 : 1);
        }
        a = x.getValue();
        b = y.getValue();
        return a == b ? 0 : a < b ? -1 : 1;
    }

    public static boolean equal(CharValue x, CharValue y)
    {
        if (x == null || y == null) {
            return (x == null) == (y == null);
        }
        return x.getValue() == y.getValue();
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof CharValue && CharValue.getChar(other) == getValue();
    }

    public static char getChar(Object value)
    {
        if (value instanceof CharValue) {
            CharValue data = (CharValue)value;
            return data.getValue();
        }
        throw CastException.cannotCast(value, "char");
    }

    @Override
    public DataType getDataType()
    {
        return DataType.forCode(4);
    }

    public char getValue()
    {
        return value_;
    }

    @Override
    public int hashCode()
    {
        return PearsonHashing.hashString(toString());
    }

    public static CharValue of(char value)
    {
        return CharValue.create(value);
    }

    public static CharValue ofNullable(Character value)
    {
        return value == null ? null : CharValue.create(NullableChar.getValue(value));
    }

    public static Character toNullable(Object value)
    {
        return value == null ? null : NullableChar.withValue(CharValue.getChar(value));
    }

    @Override
    public String toString()
    {
        return CharFunction.toString(getValue());
    }

    private static CharValue create(char value)
    {
        CharValue x = new CharValue();
        x.value_ = value;
        return x;
    }

    private CharValue() {}

    private char value_ = '\u0000';
}

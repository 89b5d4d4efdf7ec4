/*
 * Wraps a non-null Java string as a DataValue, so strings can sit in the untyped lists, maps and
 * sets of this package. Instances come only from of and ofNullable, because the constructor is
 * private. getString and toNullable turn an Object back into a string. Equality and hashing both
 * work on the string content, so two wrappers of equal text match as keys.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UsageException;

public class StringValue extends DataValue
{
    private StringValue()
    {
    }

    public static int compare(StringValue x, StringValue y)
    {
        return StringFunction.compareTo(x.getValue(), y.getValue());
    }

    public static boolean equal(StringValue x, StringValue y)
    {
        // Two nulls count as equal; one null and one non-null never do.
        if (x == null || y == null)
            return ((x == null) == (y == null));
        else
            return StringOperator.equal(x.getValue(), y.getValue());
    }

    @Override
    public boolean equals(Object value)
    {
        return value instanceof StringValue && StringOperator.equal(getString(value), getValue());
    }

    @Override
    public DataType getDataType()
    {
        return DataType.forCode(1);
    }

    /**
     * Throws CastException for null or any non-StringValue, because null fails instanceof. Callers
     * holding a possibly null element use toNullable instead.
     */
    public static String getString(Object value)
    {
        StringValue dataValue;
        if (value instanceof StringValue)
            dataValue = (StringValue)value;
        else
            throw CastException.cannotCast(value, "string");

        return dataValue.getValue();
    }

    public String getValue()
    {
        return value_;
    }

    @Override
    public int hashCode()
    {
        // toString returns the wrapped string, so equal contents give equal hashes, matching
        // equals.
        return PearsonHashing.hashString(toString());
    }

    public static StringValue of(String value)
    {
        if (value == null)
            throw UsageException.withMessage("Use " + "StringValue" + ".ofNullable, not " + "StringValue" + ".of, with null values.");
        return _new1(value);
    }

    public static StringValue ofNullable(String value)
    {
        return value == null ? null : _new1(NullableString.getValue(value));
    }

    @Override
    public String toJSON()
    {
        return StringFunction.toJSON(getValue());
    }

    public static String toNullable(Object value)
    {
        return value == null ? null : getString(value);
    }

    @Override
    public String toString()
    {
        return getValue();
    }

    private static StringValue _new1(String value)
    {
        StringValue x = new StringValue();
        x.value_ = value;
        return x;
    }

    private String value_ = "";
}

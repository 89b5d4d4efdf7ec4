/*
 * Boxes a string for untyped collections and compares it by value. equals and hashCode both depend
 * only on the wrapped string, so equal strings hash alike. of rejects null with UsageException,
 * while ofNullable and toNullable map null to null. unwrap turns a box back into its string and
 * throws CastException for anything else. value_ is private and set only in the constructor and
 * _new1, so a box keeps its string once created.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UsageException;

/**
 * Wraps a string for use in untyped collections, with
 * {@link #equals}, {@link #hashCode} and {@link #toString} based on the
 * wrapped value.
 */
public class StringValue extends DataValue
{
    // PREDEFINED

    public static final StringValue empty = of("");


    // PROPERTIES

    private String value_;

    public final String getValue() { return value_; }


    // MAIN

    private StringValue()
    {
        this.value_ = "";
    }


    // METHODS

    public static int compare(StringValue a, StringValue b)
    {
        return StringFunction.compareTo(a.getValue(), b.getValue());
    }

    public static boolean equal(StringValue a, StringValue b)
    {
        // Two nulls count as equal, and a null never equals a non-null box.
        if( a == null || b == null )
        {
            return (a == null) == (b == null);
        }

        return StringOperator.equal(a.getValue(), b.getValue());
    }

    /**
     * Delegates to {@link StringOperator#equal}.
     */
    @Override
    public boolean equals(Object value)
    {
        return
            value instanceof StringValue &&
            StringOperator.equal(unwrap(value), getValue());
    }

    @Override
    public DataType getDataType()
    {
        return BasicType.STRING;
    }

    /**
     * Returns the type code for strings.
     */
    @Override
    public int getTypeCode()
    {
        return 1;
    }

    /**
     * Delegates to {@link PearsonHashing#hashString}.
     */
    @Override
    public int hashCode()
    {
        // Hashes the same string that equals compares, keeping the two consistent.
        return PearsonHashing.hashString(toString());
    }

    public static StringValue of(String value)
    {
        if( value == null )
        {
            throw UsageException.withMessage(
                "Use StringValue.ofNullable, not StringValue.of, with null values."
            );
        }

        return _new1(value);
    }

    public static StringValue ofNullable(String value)
    {
        return value == null ? null : _new1(NullableString.getValue(value));
    }

    public static String toNullable(Object value)
    {
        return value == null ? null : unwrap(value);
    }


    // XS PROTOCOL

    /**
     * Returns the backing string.
     */
    @Override
    public String toString()
    {
        return getValue();
    }

    public static String unwrap(Object value)
    {
        if( value instanceof StringValue )
            return ((StringValue)value).getValue();

        throw CastException.cannotCast(value, "string");
    }


    // TYPE HELPERS

    private static StringValue _new1(String value)
    {
        // Skips any null check, so each caller handles null itself: of throws first, and
        // ofNullable returns null before getting here.
        StringValue x = new StringValue();
        x.value_ = value;
        return x;
    }
}

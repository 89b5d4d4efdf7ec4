/*
 * Wraps a GUID as a data value of basic type GUID_VALUE. Factories wrap a given GUID, a random one
 * or parsed text. Ordering and equality work on the GUID's binary form rather than its text. Text
 * output delegates to the GUID's own toString32 and toString36 forms, and toString uses the
 * toString36 form.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.BinaryOperator;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.NullableObject;

public class GuidValue extends DataValue
{
    static final com.sap.xscript.data.GuidValue DEFAULT_GUID_VALUE = NullableObject.getValue(com.sap.xscript.data.GuidValue.parse("00000000-0000-0000-0000-000000000000"));

    private GuidValue()
    {
    }

    public static com.sap.xscript.data.GuidValue castOptional(DataValue value)
    {
        return Any_asNullable_data_GuidValue.cast(value);
    }

    public static com.sap.xscript.data.GuidValue castRequired(DataValue value)
    {
        return Any_as_data_GuidValue.cast(value);
    }

    /**
     * Compares the byte arrays from toBinary through BinaryFunction.compareTo. Neither argument
     * may be null, since getValue is called on both.
     */
    public static int compare(com.sap.xscript.data.GuidValue x, com.sap.xscript.data.GuidValue y)
    {
        byte[] a = x.getValue().toBinary();
        byte[] b = y.getValue().toBinary();
        return BinaryFunction.compareTo(a, b);
    }

    /**
     * Handles null: two nulls are equal, and one null against a value is unequal. Otherwise the
     * binary forms are compared.
     */
    public static boolean equal(com.sap.xscript.data.GuidValue x, com.sap.xscript.data.GuidValue y)
    {
        if (x == null || y == null)
            return (x == null) == (y == null);
        return BinaryOperator.equal(x.getValue().toBinary(), y.getValue().toBinary());
    }

    @Override
    public DataType getDataType()
    {
        return BasicType.GUID_VALUE;
    }

    public final GUID getValue()
    {
        return CheckProperty.isDefined(this, "value", value_);
    }

    /**
     * Stores the GUID as given, with no null check here, unlike ofNullable.
     */
    public static com.sap.xscript.data.GuidValue of(GUID value)
    {
        return _new1(value);
    }

    /**
     * Returns null for a null GUID instead of wrapping it.
     */
    public static com.sap.xscript.data.GuidValue ofNullable(GUID value)
    {
        return value == null ? null : _new1(NullableObject.getValue(value));
    }

    /**
     * Returns null when GUID.fromString yields null, so callers must check the result.
     */
    public static com.sap.xscript.data.GuidValue parse(String value)
    {
        GUID guid = GUID.fromString(value);
        if (guid != null)
            return _new1(guid);
        else
            return null;
    }

    public static com.sap.xscript.data.GuidValue random()
    {
        return of(GUID.newRandom());
    }

    public byte[] toBinary()
    {
        return getValue().toBinary();
    }

    @Override
    public String toString()
    {
        return getValue().toString36();
    }

    public String toString32()
    {
        return getValue().toString32();
    }

    public String toString36()
    {
        return getValue().toString36();
    }

    private GUID value_;
    private static com.sap.xscript.data.GuidValue _new1(GUID value)
    {
        com.sap.xscript.data.GuidValue x = new GuidValue();
        x.value_ = value;
        return x;
    }
}

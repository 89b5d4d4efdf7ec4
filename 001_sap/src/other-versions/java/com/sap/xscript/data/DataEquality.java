/*
 * Decides whether two data values are equal by dispatching on their shared data type's numeric
 * code to the static equal method of the matching value class. Nulls are handled first. Then both
 * arguments are cast to DataValue and must carry the very same DataType instance. A type mismatch,
 * or a code with no case, raises UsageException instead of returning false. One shared instance is
 * exposed as singleton, because the constructor is private.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Equality;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UsageException;

public class DataEquality extends Equality
{
    /**
     * Typed as the Equality base, so callers use it wherever a general Equality is expected.
     */
    public static final Equality singleton = new DataEquality();

    private DataEquality()
    {
    }

    @Override
    public boolean equal(Object x, Object y)
    {
        // Two nulls are equal and a single null is unequal, decided before any cast is attempted.
        if (x == null || y == null)
            return (x == null) == (y == null);

        // Both arguments are converted to DataValue before their types are compared, so every
        // non-null input must be a data value.
        DataValue a = Any_as_xscript_data_DataValue.cast(x);
        DataValue b = Any_as_xscript_data_DataValue.cast(y);

        DataType t = a.getDataType();
        DataType u = b.getDataType();
        // Compares DataType objects by reference, so two distinct type objects are a mismatch and
        // throw even if their names are the same.
        if (t != u)
            throw UsageException.withMessage(CharBuffer.append4("DataEquality: cannot apply to types ",
                t.getName(), " and ", u.getName()));

        // Each case casts both values to the class whose equal it calls, which is valid only
        // because the check above guarantees that a and b share the type.
        int tc = t.getCode();
        switch (tc)
        {
        // Example: two values of a type with code 1 are passed to StringValue.equal after both are
        // cast to StringValue.
        case 1:
            return StringValue.equal(Any_as_xscript_data_StringValue.cast(a), Any_as_xscript_data_StringValue.cast(b));

        case 2:
            return BinaryValue.equal(Any_as_xscript_data_BinaryValue.cast(a), Any_as_xscript_data_BinaryValue.cast(b));

        case 3:
            return BooleanValue.equal(Any_as_xscript_data_BooleanValue.cast(a), Any_as_xscript_data_BooleanValue.cast(b));

        case 4:
            return CharValue.equal(Any_as_xscript_data_CharValue.cast(a), Any_as_xscript_data_CharValue.cast(b));

        case 5:
            return ByteValue.equal(Any_as_xscript_data_ByteValue.cast(a), Any_as_xscript_data_ByteValue.cast(b));

        case 6:
            return ShortValue.equal(Any_as_xscript_data_ShortValue.cast(a), Any_as_xscript_data_ShortValue.cast(b));

        case 7:
            return IntValue.equal(Any_as_xscript_data_IntValue.cast(a), Any_as_xscript_data_IntValue.cast(b));

        case 8:
            return LongValue.equal(Any_as_xscript_data_LongValue.cast(a), Any_as_xscript_data_LongValue.cast(b));

        case 9:
            return IntegerValue.equal(Any_as_xscript_data_IntegerValue.cast(a), Any_as_xscript_data_IntegerValue.cast(b));

        case 10:
            return DecimalValue.equal(Any_as_xscript_data_DecimalValue.cast(a), Any_as_xscript_data_DecimalValue.cast(b));

        case 11:
            return FloatValue.equal(Any_as_xscript_data_FloatValue.cast(a), Any_as_xscript_data_FloatValue.cast(b));

        case 12:
            return DoubleValue.equal(Any_as_xscript_data_DoubleValue.cast(a), Any_as_xscript_data_DoubleValue.cast(b));

        case 13:
            return UnsignedByte.equal(Any_as_xscript_data_UnsignedByte.cast(a), Any_as_xscript_data_UnsignedByte.cast(b));

        case 14:
            return UnsignedShort.equal(Any_as_xscript_data_UnsignedShort.cast(a), Any_as_xscript_data_UnsignedShort.cast(b));

        case 17:
            return EnumValue.equal(Any_as_xscript_data_EnumValue.cast(a), Any_as_xscript_data_EnumValue.cast(b));

        case 18:
            return GuidValue.equal(Any_as_xscript_data_GuidValue.cast(a), Any_as_xscript_data_GuidValue.cast(b));

        // Code 21 compares stream links through StreamLink.equal, like the scalar cases above it.
        case 21:
            return StreamLink.equal(Any_as_xscript_data_StreamLink.cast(a), Any_as_xscript_data_StreamLink.cast(b));

        case 22:
            return LocalDate.equal(Any_as_xscript_data_LocalDate.cast(a), Any_as_xscript_data_LocalDate.cast(b));

        case 23:
            return LocalTime.equal(Any_as_xscript_data_LocalTime.cast(a), Any_as_xscript_data_LocalTime.cast(b));

        case 24:
            return LocalDateTime.equal(Any_as_xscript_data_LocalDateTime.cast(a), Any_as_xscript_data_LocalDateTime.cast(b));

        case 25:
            return GlobalDateTime.equal(Any_as_xscript_data_GlobalDateTime.cast(a), Any_as_xscript_data_GlobalDateTime.cast(b));

        case 26:
            return DayTimeDuration.equal(Any_as_xscript_data_DayTimeDuration.cast(a), Any_as_xscript_data_DayTimeDuration.cast(b));

        case 27:
            return YearMonthDuration.equal(Any_as_xscript_data_YearMonthDuration.cast(a), Any_as_xscript_data_YearMonthDuration.cast(b));

        // Geography and geometry values are compared by their string form.
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
            // Equality here is decided by the string form alone, so two values whose text differs
            // compare unequal.
            return StringOperator.equal(ObjectFunction.toString(a), ObjectFunction.toString(b));

        // Structured values (codes 51 and 52) and the three list kinds (codes 74 to 76) leave
        // whole-value comparison to their own classes.
        case 51:
            return ComplexValue.equal(Any_as_xscript_data_ComplexValue.cast(a), Any_as_xscript_data_ComplexValue.cast(b));

        case 52:
            return EntityValue.equal(Any_as_xscript_data_EntityValue.cast(a), Any_as_xscript_data_EntityValue.cast(b));

        case 74:
            return ComplexValueList.equal(Any_as_xscript_data_ComplexValueList.cast(a), Any_as_xscript_data_ComplexValueList.cast(b));

        case 75:
            return EntityValueList.equal(Any_as_xscript_data_EntityValueList.cast(a), Any_as_xscript_data_EntityValueList.cast(b));

        case 76:
            return DataValueList.equal(Any_as_xscript_data_DataValueList.cast(a), Any_as_xscript_data_DataValueList.cast(b));

        // Any code not listed, such as 15 or 28, throws rather than returning false, so callers
        // may only pass types covered by the cases above.
        default:
            throw UsageException.withMessage(CharBuffer.append2("DataEquality: cannot apply to values of type ", t.getName()));
        }
    }
}

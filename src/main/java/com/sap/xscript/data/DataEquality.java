/*
 * Decides equality for the data layer between any two objects, null or not. Null pairs are settled
 * first, then a pair of DataValues is checked for compatible types, and any other pair falls
 * through to a reference test. For two DataValues whose DataType objects match, or which are lists
 * sharing one item type, it switches on the left type's code and hands both values, cast to that
 * value class, to the class's static equal method. The class keeps no state, and callers share the
 * single instance in singleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Equality;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UsageException;

/// @nodoc
public class DataEquality extends Equality
{
    /**
     * Sole instance, since the constructor is private.
     */
    public final static Equality singleton = new DataEquality();

    private DataEquality()
    {
    }

    /**
     * Returns a boolean for every null pair and every pair that is not two DataValues; only a
     * DataValue pair whose types cannot be compared throws.
     */
    @Override
    public boolean equal(Object left, Object right)
    {
        // Two nulls are equal; a null and a non-null are not.
        if (left == null || right == null)
            return (left == null ? 1 : 0) == (right == null ? 1 : 0);

        // Only a pair of DataValues is compared by value. Any other pair, including a DataValue
        // with a non-DataValue, compares by reference, so two equal strings held as distinct
        // objects are unequal.
        if (left instanceof DataValue && right instanceof DataValue) {
            // The instanceof test just above guarantees that these two casts succeed.
            DataValue leftValue = (DataValue) left;
            DataValue rightValue = (DataValue) right;

            // Types are compared by reference, so t and u count as the same only when both values
            // return the same DataType object.
            DataType t = leftValue.getDataType();
            DataType u = rightValue.getDataType();
            // Values of different types are compared only when both are lists with the same item
            // type. Two complex or two entity values of different types are unequal, and any other
            // mix throws a UsageException naming both types.
            if (t != u) {
                // ok can become true only in the list branch, because the complex and entity
                // branches return before it is read. For example, two lists whose item types are
                // one object go on to the switch, while a string value paired with a boolean value
                // leaves ok false and throws.
                boolean ok = false;
                // Item types are also compared by reference, not by name.
                if (t.isList() && u.isList())
                    ok = t.getItemType() == u.getItemType();
                else if (t.isComplex() && u.isComplex())
                    return false;
                else if (t.isEntity() && u.isEntity())
                    return false;
                // The message names both types, left first, so the caller can see which pair was
                // rejected.
                if (!ok)
                    throw UsageException.withMessage(CharBuffer.join5("DataEquality: cannot apply to types '", t.getName(), "' and '", u.getName(), "'."));
            }

            // Dispatch on the data type code
            switch (t.getCode()) {
                // Dispatch uses the left type's code. For two lists of different types with the
                // same item type, this is the left list's code.
                case DataType.STRING:
                    // Each case casts both sides with the same converter and passes them to the
                    // static equal of the value class that matches the code.
                    return StringValue.equal(Any_as_data_StringValue.cast(leftValue), Any_as_data_StringValue.cast(rightValue));
                case DataType.BINARY:
                    return BinaryValue.equal(Any_as_data_BinaryValue.cast(leftValue), Any_as_data_BinaryValue.cast(rightValue));
                case DataType.BOOLEAN:
                    return BooleanValue.equal(Any_as_data_BooleanValue.cast(leftValue), Any_as_data_BooleanValue.cast(rightValue));
                case DataType.CHAR:
                    return CharValue.equal(Any_as_data_CharValue.cast(leftValue), Any_as_data_CharValue.cast(rightValue));
                case DataType.BYTE:
                    return ByteValue.equal(Any_as_data_ByteValue.cast(leftValue), Any_as_data_ByteValue.cast(rightValue));
                case DataType.SHORT:
                    return ShortValue.equal(Any_as_data_ShortValue.cast(leftValue), Any_as_data_ShortValue.cast(rightValue));
                case DataType.INT:
                    return IntValue.equal(Any_as_data_IntValue.cast(leftValue), Any_as_data_IntValue.cast(rightValue));
                case DataType.LONG:
                    return LongValue.equal(Any_as_data_LongValue.cast(leftValue), Any_as_data_LongValue.cast(rightValue));
                case DataType.INTEGER:
                    return IntegerValue.equal(Any_as_data_IntegerValue.cast(leftValue), Any_as_data_IntegerValue.cast(rightValue));
                case DataType.DECIMAL:
                    return DecimalValue.equal(Any_as_data_DecimalValue.cast(leftValue), Any_as_data_DecimalValue.cast(rightValue));
                case DataType.FLOAT:
                    return FloatValue.equal(Any_as_data_FloatValue.cast(leftValue), Any_as_data_FloatValue.cast(rightValue));
                case DataType.DOUBLE:
                    return DoubleValue.equal(Any_as_data_DoubleValue.cast(leftValue), Any_as_data_DoubleValue.cast(rightValue));
                case DataType.UNSIGNED_BYTE:
                    return UnsignedByte.equal(Any_as_data_UnsignedByte.cast(leftValue), Any_as_data_UnsignedByte.cast(rightValue));
                case DataType.UNSIGNED_SHORT:
                    return UnsignedShort.equal(Any_as_data_UnsignedShort.cast(leftValue), Any_as_data_UnsignedShort.cast(rightValue));
                case DataType.GUID_VALUE:
                    return GuidValue.equal(Any_as_data_GuidValue.cast(leftValue), Any_as_data_GuidValue.cast(rightValue));
                case DataType.LOCAL_DATE:
                    return LocalDate.equal(Any_as_data_LocalDate.cast(leftValue), Any_as_data_LocalDate.cast(rightValue));
                case DataType.LOCAL_TIME:
                    return LocalTime.equal(Any_as_data_LocalTime.cast(leftValue), Any_as_data_LocalTime.cast(rightValue));
                case DataType.LOCAL_DATE_TIME:
                    return LocalDateTime.equal(Any_as_data_LocalDateTime.cast(leftValue), Any_as_data_LocalDateTime.cast(rightValue));
                case DataType.GLOBAL_DATE_TIME:
                    return GlobalDateTime.equal(Any_as_data_GlobalDateTime.cast(leftValue), Any_as_data_GlobalDateTime.cast(rightValue));
                case DataType.DAY_TIME_DURATION:
                    return DayTimeDuration.equal(Any_as_data_DayTimeDuration.cast(leftValue), Any_as_data_DayTimeDuration.cast(rightValue));
                case DataType.YEAR_MONTH_DURATION:
                    return YearMonthDuration.equal(Any_as_data_YearMonthDuration.cast(leftValue), Any_as_data_YearMonthDuration.cast(rightValue));
                // Complex and entity pairs reach these two cases only with the identical type
                // object, since mixed pairs of either kind returned false above.
                case DataType.COMPLEX_VALUE:
                    return ComplexValue.equal(Any_as_data_ComplexValue.cast(leftValue), Any_as_data_ComplexValue.cast(rightValue));
                case DataType.ENTITY_VALUE:
                    return EntityValue.equal(Any_as_data_EntityValue.cast(leftValue), Any_as_data_EntityValue.cast(rightValue));
                case DataType.ENUM_VALUE:
                    return EnumValue.equal(Any_as_data_EnumValue.cast(leftValue), Any_as_data_EnumValue.cast(rightValue));
                // These three list cases are the only ones that can receive values of two
                // different types, once the earlier check lets through two lists with one item
                // type.
                case DataType.DATA_VALUE_LIST:
                    return DataValueList.equal(Any_as_data_DataValueList.cast(leftValue), Any_as_data_DataValueList.cast(rightValue));
                case DataType.COMPLEX_VALUE_LIST:
                    return ComplexValueList.equal(Any_as_data_ComplexValueList.cast(leftValue), Any_as_data_ComplexValueList.cast(rightValue));
                case DataType.ENTITY_VALUE_LIST:
                    return EntityValueList.equal(Any_as_data_EntityValueList.cast(leftValue), Any_as_data_EntityValueList.cast(rightValue));
                case DataType.STREAM_LINK:
                    return StreamLink.equal(Any_as_data_StreamLink.cast(leftValue), Any_as_data_StreamLink.cast(rightValue));
                // Both values are non-null DataValues here, so each toString call receives a real
                // object rather than null.
                default:
                    // Codes with no case here compare the string forms of the two values.
                    return StringOperator.equal(ObjectFunction.toString(leftValue), ObjectFunction.toString(rightValue));
            }
        }

        // Other values compare by reference.
        return left == right;
    }
}

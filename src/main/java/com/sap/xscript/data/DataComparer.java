/*
 * Orders values for sorting through one stateless shared instance. Nulls come first. Two data
 * values of the same type are compared by that type's own compare method. Different types are
 * accepted only for two lists with the same item type, two complex values or two entities, and any
 * other pairing throws UsageException. Types with no case, and any pair that is not two data
 * values, are compared by their string forms.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UsageException;

public class DataComparer extends Comparer
{
    private DataComparer()
    {
    }

    @Override
    public int compare(Object left, Object right)
    {
        // The difference of the null flags gives -1 for a null left with a non-null right, 1 for
        // the reverse, and 0 when both are null.
        if ((left == null) || (right == null))
        {
            /* null sorts before any non-null value. */

            return (left == null ? 0 : 1) - (right == null ? 0 : 1);
        }

        if ((left instanceof DataValue) && (right instanceof DataValue))
        {
            DataValue dataLeft = (DataValue)left;
            DataValue dataRight = (DataValue)right;

            DataType t = dataLeft.getDataType();
            DataType u = dataRight.getDataType();
            // Mismatched types must fit one of three pairings; for example, an INT against a LONG
            // is not numerically widened and throws, naming both types.
            if (t != u)
            {
              boolean ok = false;
              if (t.isList() && u.isList())
              {
                // Two lists pass only if both declare the same item type object.
                ok = (t.getItemType() == u.getItemType());
              }
              else if (t.isComplex() && u.isComplex())
              {
                ok = true;
              }
              else if (t.isEntity() && u.isEntity())
              {
                ok = true;
              }

              if (!ok)
              {
                throw UsageException.withMessage(CharBuffer.join5("DataComparer: cannot apply to types '", t.getName(), "' and '", u.getName(), "'."));
              }
            }

            // Only the left type selects the comparison, so right's type matches it unless one of
            // the three pairings above let the two differ.
            switch (t.getCode())
            {
              case DataType.INT:
                return IntValue.compare(Any_as_data_IntValue.cast(dataLeft), Any_as_data_IntValue.cast(dataRight));

              case DataType.LONG:
                return LongValue.compare(Any_as_data_LongValue.cast(dataLeft), Any_as_data_LongValue.cast(dataRight));

              case DataType.BOOLEAN:
                  return BooleanValue.compare(Any_as_data_BooleanValue.cast(dataLeft), Any_as_data_BooleanValue.cast(dataRight));

              case DataType.BYTE:
                  return ByteValue.compare(Any_as_data_ByteValue.cast(dataLeft), Any_as_data_ByteValue.cast(dataRight));

              case DataType.CHAR:
                  return CharValue.compare(Any_as_data_CharValue.cast(dataLeft), Any_as_data_CharValue.cast(dataRight));

              case DataType.BINARY:
                  return BinaryValue.compare(Any_as_data_BinaryValue.cast(dataLeft), Any_as_data_BinaryValue.cast(dataRight));

              case DataType.DOUBLE:
                  return DoubleValue.compare(Any_as_data_DoubleValue.cast(dataLeft), Any_as_data_DoubleValue.cast(dataRight));

              case DataType.DECIMAL:
                  return DecimalValue.compare(Any_as_data_DecimalValue.cast(dataLeft), Any_as_data_DecimalValue.cast(dataRight));

              case DataType.FLOAT:
                  return FloatValue.compare(Any_as_data_FloatValue.cast(dataLeft), Any_as_data_FloatValue.cast(dataRight));

              case DataType.GUID_VALUE:
                  return GuidValue.compare(Any_as_data_GuidValue.cast(dataLeft), Any_as_data_GuidValue.cast(dataRight));

              case DataType.ENUM_VALUE:
                  return EnumValue.compare(Any_as_data_EnumValue.cast(dataLeft), Any_as_data_EnumValue.cast(dataRight));

              case DataType.LOCAL_DATE:
                  return LocalDate.compare(Any_as_data_LocalDate.cast(dataLeft), Any_as_data_LocalDate.cast(dataRight));

              case DataType.LOCAL_TIME:
                  return LocalTime.compare(Any_as_data_LocalTime.cast(dataLeft), Any_as_data_LocalTime.cast(dataRight));

              case DataType.LOCAL_DATE_TIME:
                  return LocalDateTime.compare(Any_as_data_LocalDateTime.cast(dataLeft), Any_as_data_LocalDateTime.cast(dataRight));

              case DataType.GLOBAL_DATE_TIME:
                  return GlobalDateTime.compare(Any_as_data_GlobalDateTime.cast(dataLeft), Any_as_data_GlobalDateTime.cast(dataRight));

              case DataType.DAY_TIME_DURATION:
                  return DayTimeDuration.compare(Any_as_data_DayTimeDuration.cast(dataLeft), Any_as_data_DayTimeDuration.cast(dataRight));

              case DataType.YEAR_MONTH_DURATION:
                  return YearMonthDuration.compare(Any_as_data_YearMonthDuration.cast(dataLeft), Any_as_data_YearMonthDuration.cast(dataRight));

              case DataType.SHORT:
                  return ShortValue.compare(Any_as_data_ShortValue.cast(dataLeft), Any_as_data_ShortValue.cast(dataRight));

              case DataType.UNSIGNED_SHORT:
                  return UnsignedShort.compare(Any_as_data_UnsignedShort.cast(dataLeft), Any_as_data_UnsignedShort.cast(dataRight));

              case DataType.UNSIGNED_BYTE:
                  return UnsignedByte.compare(Any_as_data_UnsignedByte.cast(dataLeft), Any_as_data_UnsignedByte.cast(dataRight));

              case DataType.INTEGER:
                  return IntegerValue.compare(Any_as_data_IntegerValue.cast(dataLeft), Any_as_data_IntegerValue.cast(dataRight));

              case DataType.STRING:
                  return StringValue.compare(Any_as_data_StringValue.cast(dataLeft), Any_as_data_StringValue.cast(dataRight));
            }

            /* compare other data values using their string representation. */

            String textLeft = ObjectFunction.toString(dataLeft);
            String textRight = ObjectFunction.toString(dataRight);

            // Any type code not matched by the switch reaches this comparison of the two values'
            // string forms.
            return StringFunction.compareTo(textLeft, textRight);
        }

        /* compare arbitrary values using their string representation. */

        String textLeft = ObjectFunction.toString(left);
        String textRight = ObjectFunction.toString(right);

        // This branch also covers mixed pairs, such as a data value against a plain string,
        // because the branch above needs both sides to be data values.
        return StringFunction.compareTo(textLeft, textRight);
    }

    /**
     * The private constructor makes this the only instance, and since the comparer holds no state
     * it can be shared freely.
     */
    public static final Comparer singleton = new DataComparer();
}

package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.UsageException;

/** Performs comparison for {@link DataValue} instances. */
public class DataComparer extends Comparer
{
  /**
   * A singleton instance of {@link DataComparer}.
   */
  public static final Comparer singleton = new DataComparer();

  /**
   * Private: callers use the shared singleton.
   */
  private DataComparer() {}

  /**
   * Compares two {@link DataValue} instances with <b>identical</b> {@link DataType} values.
   * Returns a negative number if <code>x &lt; y</code>, a positive number if <code>x &gt; y</code>, and zero if <code>x == y</code>.
   * A <code>null</code> value is ordered before any non-null value.
   * Throws {@link UsageException} if <code>x</code> and <code>y</code> do not have the same {@link DataType}.
   *
   * @param x First {@link DataValue} instance to be compared
   * @param y Second {@link DataValue} instance to be compared
   * @return Value less than zero if <code>x &lt; y</code>, value greater than zero if <code>x &gt; y</code>, zero if <code>x == y</code>
   */
  @Override
  public int compare(Object x, Object y)
  {
    // The null checks come first because the casts and getDataType below need both values to be
    // present.
    if (x != null && y != null)
    {
      DataValue dataX = Any_as_xscript_data_DataValue.cast(x);
      DataValue dataY = Any_as_xscript_data_DataValue.cast(y);
      DataType xType = dataX.getDataType();
      DataType yType = dataY.getDataType();
      // DataType is compared by reference, so both values must report the same DataType object;
      // related types such as IntValue and LongValue are rejected rather than widened.
      if (xType != yType)
      {
        throw UsageException.withMessage(CharBuffer.append4("DataComparer: cannot apply to types ", xType.getName(), " and ", yType.getName()));
      }
      else
      {
        // Dispatch on the numeric data type code.
        switch (xType.getCode())
        {
        // Each case casts both values to the class that matches the code and uses that class's own
        // compare.
        case 2:
          return BinaryValue.compare(Any_as_xscript_data_BinaryValue.cast(dataX), Any_as_xscript_data_BinaryValue.cast(dataY));
        case 3:
          return BooleanValue.compare(Any_as_xscript_data_BooleanValue.cast(dataX), Any_as_xscript_data_BooleanValue.cast(dataY));
        case 5:
          return ByteValue.compare(Any_as_xscript_data_ByteValue.cast(dataX), Any_as_xscript_data_ByteValue.cast(dataY));
        case 4:
          return CharValue.compare(Any_as_xscript_data_CharValue.cast(dataX), Any_as_xscript_data_CharValue.cast(dataY));
        case 22:
          return LocalDate.compare(Any_as_xscript_data_LocalDate.cast(dataX), Any_as_xscript_data_LocalDate.cast(dataY));
        case 24:
          return LocalDateTime.compare(Any_as_xscript_data_LocalDateTime.cast(dataX), Any_as_xscript_data_LocalDateTime.cast(dataY));
        case 25:
          return GlobalDateTime.compare(Any_as_xscript_data_GlobalDateTime.cast(dataX), Any_as_xscript_data_GlobalDateTime.cast(dataY));
        case 26:
          return DayTimeDuration.compare(Any_as_xscript_data_DayTimeDuration.cast(dataX), Any_as_xscript_data_DayTimeDuration.cast(dataY));
        case 10:
          return DecimalValue.compare(Any_as_xscript_data_DecimalValue.cast(dataX), Any_as_xscript_data_DecimalValue.cast(dataY));
        case 12:
          return DoubleValue.compare(Any_as_xscript_data_DoubleValue.cast(dataX), Any_as_xscript_data_DoubleValue.cast(dataY));
        case 17:
          return EnumValue.compare(Any_as_xscript_data_EnumValue.cast(dataX), Any_as_xscript_data_EnumValue.cast(dataY));
        case 11:
          return FloatValue.compare(Any_as_xscript_data_FloatValue.cast(dataX), Any_as_xscript_data_FloatValue.cast(dataY));
        case 18:
          return GuidValue.compare(Any_as_xscript_data_GuidValue.cast(dataX), Any_as_xscript_data_GuidValue.cast(dataY));
        case 7:
          return IntValue.compare(Any_as_xscript_data_IntValue.cast(dataX), Any_as_xscript_data_IntValue.cast(dataY));
        case 9:
          return IntegerValue.compare(Any_as_xscript_data_IntegerValue.cast(dataX), Any_as_xscript_data_IntegerValue.cast(dataY));
        case 8:
          return LongValue.compare(Any_as_xscript_data_LongValue.cast(dataX), Any_as_xscript_data_LongValue.cast(dataY));
        case 6:
          return ShortValue.compare(Any_as_xscript_data_ShortValue.cast(dataX), Any_as_xscript_data_ShortValue.cast(dataY));
        case 1:
          return StringValue.compare(Any_as_xscript_data_StringValue.cast(dataX), Any_as_xscript_data_StringValue.cast(dataY));
        case 23:
          return LocalTime.compare(Any_as_xscript_data_LocalTime.cast(dataX), Any_as_xscript_data_LocalTime.cast(dataY));
        case 13:
          return UnsignedByte.compare(Any_as_xscript_data_UnsignedByte.cast(dataX), Any_as_xscript_data_UnsignedByte.cast(dataY));
        case 14:
          return UnsignedShort.compare(Any_as_xscript_data_UnsignedShort.cast(dataX), Any_as_xscript_data_UnsignedShort.cast(dataY));
        case 27:
          return YearMonthDuration.compare(Any_as_xscript_data_YearMonthDuration.cast(dataX), Any_as_xscript_data_YearMonthDuration.cast(dataY));
        default:
          // Reached for any type code without a case above, even when both values share that type.
          throw UsageException.withMessage(CharBuffer.append2("DataComparer: cannot apply to values of type ", xType.getName()));
        }
      }
    }
    else
    {
      // Nulls sort first: (null, v) gives 0 - 1 = -1, (v, null) gives 1 - 0 = 1, and (null, null)
      // gives 0. No type check is made in these cases.
      return (x == null ? 0 : 1) - (y == null ? 0 : 1);
    }
  }
}

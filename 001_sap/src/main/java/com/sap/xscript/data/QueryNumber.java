package com.sap.xscript.data;

import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DecimalOperator;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.IntegerOperator;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.SchemaFormat;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Reads any numeric DataValue as one Java number type by switching on the type code. Codes 5 to 14
 * map to the byte, short, int, long, BigInteger, BigDecimal, float, double, unsigned byte and
 * unsigned short readers. Any other code falls back to the target type's own reader.
 */
public abstract class QueryNumber
{
  public static byte getByte(DataValue value1)
  {
    // The argument is unwrapped through NullableObject.getValue before its data type is read.
    DataValue value = (DataValue)NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case 5:
      return ByteValue.unwrap(value);
      
    case 6:
      return (byte)ShortValue.unwrap(value);
      
    case 7:
      // Integer narrowing keeps the low bits, so 300 becomes 44.
      return (byte)IntValue.unwrap(value);
      
    case 8:
      return (byte)LongValue.unwrap(value);
      
    case 9:
      // BigInteger and BigDecimal go through IntegerFunction and DecimalFunction instead of a
      // cast. Their out-of-range handling is whatever those functions do.
      return IntegerFunction.toByte(IntegerValue.unwrap(value));
      
    case 10:
      return DecimalFunction.toByte(DecimalValue.unwrap(value));
      
    case 11:
      // Floating values narrow to int first (truncating, NaN gives 0), then wrap, so 300.7 becomes
      // 300 and then 44.
      return (byte)FloatValue.unwrap(value);
      
    case 12:
      return (byte)DoubleValue.unwrap(value);
      
    case 13:
      // Unsigned values above 127 wrap to negative: 200 becomes -56.
      return (byte)UnsignedByte.unwrap(value);
      
    case 14:
      return (byte)UnsignedShort.unwrap(value);
    }
    
    return ByteValue.unwrap(value);
  }
  
  public static BigDecimal getDecimal(DataValue value1)
  {
    DataValue value = (DataValue)NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case 5:
      return DecimalFunction.fromByte(ByteValue.unwrap(value));
      
    case 6:
      return DecimalFunction.fromShort(ShortValue.unwrap(value));
      
    case 7:
      return DecimalFunction.fromInt(IntValue.unwrap(value));
      
    case 8:
      return DecimalFunction.fromLong(LongValue.unwrap(value));
      
    case 9:
      // The BigInteger is converted through its decimal string form, parsed by SchemaFormat.
      return SchemaFormat.toDecimal(IntegerFunction.toString(IntegerValue.unwrap(value)));
      
    case 10:
      return DecimalValue.unwrap(value);
      
    case 11:
      return DecimalFunction.fromFloat(FloatValue.unwrap(value));
      
    case 12:
      return DecimalFunction.fromDouble(DoubleValue.unwrap(value));
      
    case 13:
      return DecimalFunction.fromInt(UnsignedByte.unwrap(value));
      
    case 14:
      return DecimalFunction.fromInt(UnsignedShort.unwrap(value));
    }
    
    return DecimalValue.unwrap(value);
  }
  
  public static double getDouble(DataValue value1)
  {
    DataValue value = (DataValue)NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case 5:
      return ByteValue.unwrap(value);
      
    case 6:
      return ShortValue.unwrap(value);
      
    case 7:
      return IntValue.unwrap(value);
      
    case 8:
      // Longs beyond 2^53 lose precision: 9007199254740993 becomes 9007199254740992.
      return LongValue.unwrap(value);
      
    case 9:
      return IntegerFunction.toDouble(IntegerValue.unwrap(value));
      
    case 10:
      return DecimalFunction.toDouble(DecimalValue.unwrap(value));
      
    case 11:
      return FloatValue.unwrap(value);
      
    case 12:
      return DoubleValue.unwrap(value);
      
    case 13:
      return UnsignedByte.unwrap(value);
      
    case 14:
      return UnsignedShort.unwrap(value);
    }
    
    return DoubleValue.unwrap(value);
  }
  
  public static float getFloat(DataValue value1)
  {
    DataValue value = (DataValue)NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case 5:
      return ByteValue.unwrap(value);
      
    case 6:
      return ShortValue.unwrap(value);
      
    case 7:
      // Ints beyond 2^24 lose precision in a float: 16777217 becomes 16777216.
      return IntValue.unwrap(value);
      
    case 8:
      return LongValue.unwrap(value);
      
    case 9:
      return IntegerFunction.toFloat(IntegerValue.unwrap(value));
      
    case 10:
      return DecimalFunction.toFloat(DecimalValue.unwrap(value));
      
    case 11:
      return FloatValue.unwrap(value);
      
    case 12:
      return (float)DoubleValue.unwrap(value);
      
    case 13:
      return UnsignedByte.unwrap(value);
      
    case 14:
      return UnsignedShort.unwrap(value);
    }
    
    return FloatValue.unwrap(value);
  }
  
  public static int getInt(DataValue value1)
  {
    DataValue value = (DataValue)NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case 5:
      return ByteValue.unwrap(value);
      
    case 6:
      return ShortValue.unwrap(value);
      
    case 7:
      return IntValue.unwrap(value);
      
    case 8:
      // Only the low 32 bits survive: 4294967296L becomes 0.
      return (int)LongValue.unwrap(value);
      
    case 9:
      return IntegerFunction.toInt(IntegerValue.unwrap(value));
      
    case 10:
      return DecimalFunction.toInt(DecimalValue.unwrap(value));
      
    case 11:
      // Float-to-int casts truncate toward zero, saturate at the int limits, and turn NaN into 0.
      return (int)FloatValue.unwrap(value);
      
    case 12:
      return (int)DoubleValue.unwrap(value);
      
    case 13:
      return UnsignedByte.unwrap(value);
      
    case 14:
      return UnsignedShort.unwrap(value);
    }
    
    return IntValue.unwrap(value);
  }
  
  public static BigInteger getInteger(DataValue value1)
  {
    DataValue value = (DataValue)NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case 5:
      return IntegerFunction.fromByte(ByteValue.unwrap(value));
      
    case 6:
      return IntegerFunction.fromShort(ShortValue.unwrap(value));
      
    case 7:
      return IntegerFunction.fromInt(IntValue.unwrap(value));
      
    case 8:
      return IntegerFunction.fromLong(LongValue.unwrap(value));
      
    case 9:
      return IntegerValue.unwrap(value);
      
    case 10:
      // Goes through the decimal's string form, so how a fractional part is handled depends on
      // SchemaFormat.toInteger.
      return SchemaFormat.toInteger(DecimalFunction.toString(DecimalValue.unwrap(value)));
      
    case 11:
      return IntegerFunction.fromFloat(FloatValue.unwrap(value));
      
    case 12:
      return IntegerFunction.fromDouble(DoubleValue.unwrap(value));
      
    case 13:
      return IntegerFunction.fromInt(UnsignedByte.unwrap(value));
      
    case 14:
      return IntegerFunction.fromInt(UnsignedShort.unwrap(value));
    }
    
    return IntegerValue.unwrap(value);
  }
  
  public static long getLong(DataValue value1)
  {
    DataValue value = (DataValue)NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case 5:
      return ByteValue.unwrap(value);
      
    case 6:
      return ShortValue.unwrap(value);
      
    case 7:
      return IntValue.unwrap(value);
      
    case 8:
      return LongValue.unwrap(value);
      
    case 9:
      return IntegerFunction.toLong(IntegerValue.unwrap(value));
      
    case 10:
      return DecimalFunction.toLong(DecimalValue.unwrap(value));
      
    case 11:
      return (long)FloatValue.unwrap(value);
      
    case 12:
      // Saturates at the long limits; NaN becomes 0.
      return (long)DoubleValue.unwrap(value);
      
    case 13:
      return UnsignedByte.unwrap(value);
      
    case 14:
      return UnsignedShort.unwrap(value);
    }
    
    return LongValue.unwrap(value);
  }
  
  public static short getShort(DataValue value1)
  {
    DataValue value = (DataValue)NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case 5:
      return (short)ByteValue.unwrap(value);
      
    case 6:
      return ShortValue.unwrap(value);
      
    case 7:
      return (short)IntValue.unwrap(value);
      
    case 8:
      return (short)LongValue.unwrap(value);
      
    case 9:
      return IntegerFunction.toShort(IntegerValue.unwrap(value));
      
    case 10:
      return DecimalFunction.toShort(DecimalValue.unwrap(value));
      
    case 11:
      return (short)FloatValue.unwrap(value);
      
    case 12:
      return (short)DoubleValue.unwrap(value);
      
    case 13:
      return (short)UnsignedByte.unwrap(value);
      
    case 14:
      return (short)UnsignedShort.unwrap(value);
    }
    
    return ShortValue.unwrap(value);
  }

  /**
   * Negates a numeric value and returns a new DataValue.
   */
  static DataValue negate(DataValue value1)
  {
    
    DataValue value = (DataValue)NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case 5:
      // Byte and short results are widened to IntValue, so negating -128 gives 128 instead of
      // overflowing.
      return IntValue.of(-ByteValue.unwrap(value));
      
    case 6:
      return IntValue.of(-ShortValue.unwrap(value));
      
    case 7:
      // int arithmetic wraps, so negating Integer.MIN_VALUE gives Integer.MIN_VALUE.
      return IntValue.of(-IntValue.unwrap(value));
      
    case 8:
      return LongValue.of(-LongValue.unwrap(value));
      
    case 9:
      return IntegerValue.of(IntegerOperator.negate(IntegerValue.unwrap(value)));
      
    case 10:
      return DecimalValue.of(DecimalOperator.negate(DecimalValue.unwrap(value)));
      
    case 11:
      return FloatValue.of(-FloatValue.unwrap(value));
      
    case 12:
      return DoubleValue.of(-DoubleValue.unwrap(value));
      
    case 13:
      return UnsignedByte.of(-UnsignedByte.unwrap(value));
      
    case 14:
      return UnsignedShort.of(-UnsignedShort.unwrap(value));
    }
  
    return DoubleValue.of(DoubleValue.unwrap(value));
  }

}

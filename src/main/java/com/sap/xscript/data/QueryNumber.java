/*
 * Converts a numeric DataValue to one chosen Java number type, or negates it into a new DataValue.
 * Every method first passes its argument through NullableObject.getValue and reads the result's
 * DataType code. It then picks the reader for that stored type and converts to the target type.
 * Primitive targets use Java widening or casts. BigInteger and BigDecimal targets and sources go
 * through IntegerFunction, DecimalFunction and SchemaFormat. The methods are static, share no
 * state and can be called in any order.
 */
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
  /**
   * Every primitive source reaches byte through a cast, which keeps only the low 8 bits after any
   * float-to-int step, so only BYTE and the fallback return the value unchanged.
   */
  public static byte getByte(DataValue value1)
  {
    // The argument is unwrapped through NullableObject.getValue before its data type is read.
    DataValue value = NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case DataType.BYTE:
      return ByteValue.unwrap(value);
      
    case DataType.SHORT:
      // A short of -129 becomes 127 after the cast.
      return (byte)ShortValue.unwrap(value);
      
    case DataType.INT:
      // Integer narrowing keeps the low bits, so 300 becomes 44.
      return (byte)IntValue.unwrap(value);
      
    case DataType.LONG:
      // Only the low byte of the long survives: 256L becomes 0 and 255L becomes -1.
      return (byte)LongValue.unwrap(value);
      
    case DataType.INTEGER:
      // BigInteger and BigDecimal go through IntegerFunction and DecimalFunction instead of a
      // cast. Their out-of-range handling is whatever those functions do.
      return IntegerFunction.toByte(IntegerValue.unwrap(value));
      
    case DataType.DECIMAL:
      return DecimalFunction.toByte(DecimalValue.unwrap(value));
      
    case DataType.FLOAT:
      // Floating values narrow to int first (truncating, NaN gives 0), then wrap, so 300.7 becomes
      // 300 and then 44.
      return (byte)FloatValue.unwrap(value);
      
    case DataType.DOUBLE:
      // A double first narrows to int, saturating at the int limits: 1e10 gives 2147483647, whose
      // low byte gives -1.
      return (byte)DoubleValue.unwrap(value);
      
    case DataType.UNSIGNED_BYTE:
      // Unsigned values above 127 wrap to negative: 200 becomes -56.
      return (byte)UnsignedByte.unwrap(value);
      
    case DataType.UNSIGNED_SHORT:
      // An unsigned short of 65535 becomes -1, and 256 becomes 0.
      return (byte)UnsignedShort.unwrap(value);
    }
    
    return ByteValue.unwrap(value);
  }
  
  public static BigDecimal getDecimal(DataValue value1)
  {
    DataValue value = NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case DataType.BYTE:
      return DecimalFunction.fromByte(ByteValue.unwrap(value));
      
    case DataType.SHORT:
      return DecimalFunction.fromShort(ShortValue.unwrap(value));
      
    case DataType.INT:
      return DecimalFunction.fromInt(IntValue.unwrap(value));
      
    case DataType.LONG:
      return DecimalFunction.fromLong(LongValue.unwrap(value));
      
    case DataType.INTEGER:
      // The BigInteger is converted through its decimal string form, parsed by SchemaFormat.
      return SchemaFormat.toDecimal(IntegerFunction.toString(IntegerValue.unwrap(value)));
      
    case DataType.DECIMAL:
      // The DECIMAL case does no conversion and returns what DecimalValue.unwrap gives.
      return DecimalValue.unwrap(value);
      
    case DataType.FLOAT:
      // Float and double go through DecimalFunction.fromFloat and fromDouble, so the digits kept
      // are decided by those functions, not by a cast.
      return DecimalFunction.fromFloat(FloatValue.unwrap(value));
      
    case DataType.DOUBLE:
      return DecimalFunction.fromDouble(DoubleValue.unwrap(value));
      
    case DataType.UNSIGNED_BYTE:
      // The unsigned readers hand their values on as ints, so an unsigned byte of 200 stays 200
      // rather than wrapping as it does in getByte.
      return DecimalFunction.fromInt(UnsignedByte.unwrap(value));
      
    case DataType.UNSIGNED_SHORT:
      return DecimalFunction.fromInt(UnsignedShort.unwrap(value));
    }
    
    return DecimalValue.unwrap(value);
  }
  
  /**
   * Byte, short, int, float and both unsigned sources widen to double exactly; among the primitive
   * cases only LONG can round, while INTEGER and DECIMAL depend on their functions.
   */
  public static double getDouble(DataValue value1)
  {
    DataValue value = NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case DataType.BYTE:
      return ByteValue.unwrap(value);
      
    case DataType.SHORT:
      return ShortValue.unwrap(value);
      
    case DataType.INT:
      return IntValue.unwrap(value);
      
    case DataType.LONG:
      // Longs beyond 2^53 lose precision: 9007199254740993 becomes 9007199254740992.
      return LongValue.unwrap(value);
      
    case DataType.INTEGER:
      return IntegerFunction.toDouble(IntegerValue.unwrap(value));
      
    case DataType.DECIMAL:
      return DecimalFunction.toDouble(DecimalValue.unwrap(value));
      
    case DataType.FLOAT:
      // Float-to-double widening is exact but exposes the float's binary value: 0.1f becomes
      // 0.10000000149011612.
      return FloatValue.unwrap(value);
      
    case DataType.DOUBLE:
      return DoubleValue.unwrap(value);
      
    case DataType.UNSIGNED_BYTE:
      return UnsignedByte.unwrap(value);
      
    case DataType.UNSIGNED_SHORT:
      return UnsignedShort.unwrap(value);
    }
    
    return DoubleValue.unwrap(value);
  }
  
  /**
   * Byte, short and the unsigned sources convert exactly; int, long and double sources round to
   * the nearest float.
   */
  public static float getFloat(DataValue value1)
  {
    DataValue value = NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case DataType.BYTE:
      return ByteValue.unwrap(value);
      
    case DataType.SHORT:
      return ShortValue.unwrap(value);
      
    case DataType.INT:
      // Ints beyond 2^24 lose precision in a float: 16777217 becomes 16777216.
      return IntValue.unwrap(value);
      
    case DataType.LONG:
      // Longs keep 24 significant bits: 9007199254740993L becomes 9.0071993E15.
      return LongValue.unwrap(value);
      
    case DataType.INTEGER:
      return IntegerFunction.toFloat(IntegerValue.unwrap(value));
      
    case DataType.DECIMAL:
      return DecimalFunction.toFloat(DecimalValue.unwrap(value));
      
    case DataType.FLOAT:
      return FloatValue.unwrap(value);
      
    case DataType.DOUBLE:
      // Doubles beyond the float range round to infinity and tiny ones to zero: 1e39 becomes
      // Infinity, and 1e-50 becomes 0.0.
      return (float)DoubleValue.unwrap(value);
      
    case DataType.UNSIGNED_BYTE:
      return UnsignedByte.unwrap(value);
      
    case DataType.UNSIGNED_SHORT:
      return UnsignedShort.unwrap(value);
    }
    
    return FloatValue.unwrap(value);
  }
  
  /**
   * Only the LONG, INTEGER, DECIMAL, FLOAT and DOUBLE cases can lose information; the others
   * widen.
   */
  public static int getInt(DataValue value1)
  {
    DataValue value = NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case DataType.BYTE:
      return ByteValue.unwrap(value);
      
    case DataType.SHORT:
      return ShortValue.unwrap(value);
      
    case DataType.INT:
      return IntValue.unwrap(value);
      
    case DataType.LONG:
      // Only the low 32 bits survive: 4294967296L becomes 0.
      return (int)LongValue.unwrap(value);
      
    case DataType.INTEGER:
      return IntegerFunction.toInt(IntegerValue.unwrap(value));
      
    case DataType.DECIMAL:
      return DecimalFunction.toInt(DecimalValue.unwrap(value));
      
    case DataType.FLOAT:
      // Float-to-int casts truncate toward zero, saturate at the int limits, and turn NaN into 0.
      return (int)FloatValue.unwrap(value);
      
    case DataType.DOUBLE:
      // Truncates like the float case: 3.9 gives 3, -3.9 gives -3, and 1e10 gives 2147483647.
      return (int)DoubleValue.unwrap(value);
      
    case DataType.UNSIGNED_BYTE:
      return UnsignedByte.unwrap(value);
      
    case DataType.UNSIGNED_SHORT:
      return UnsignedShort.unwrap(value);
    }
    
    return IntValue.unwrap(value);
  }
  
  /**
   * Integral primitives go through IntegerFunction's from methods, with the unsigned readers'
   * values passed as ints.
   */
  public static BigInteger getInteger(DataValue value1)
  {
    DataValue value = NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case DataType.BYTE:
      return IntegerFunction.fromByte(ByteValue.unwrap(value));
      
    case DataType.SHORT:
      return IntegerFunction.fromShort(ShortValue.unwrap(value));
      
    case DataType.INT:
      return IntegerFunction.fromInt(IntValue.unwrap(value));
      
    case DataType.LONG:
      return IntegerFunction.fromLong(LongValue.unwrap(value));
      
    case DataType.INTEGER:
      return IntegerValue.unwrap(value);
      
    case DataType.DECIMAL:
      // Goes through the decimal's string form, so how a fractional part is handled depends on
      // SchemaFormat.toInteger.
      return SchemaFormat.toInteger(DecimalFunction.toString(DecimalValue.unwrap(value)));
      
    case DataType.FLOAT:
      // Float and double go through IntegerFunction.fromFloat and fromDouble, so fractions, NaN
      // and infinity are handled there.
      return IntegerFunction.fromFloat(FloatValue.unwrap(value));
      
    case DataType.DOUBLE:
      return IntegerFunction.fromDouble(DoubleValue.unwrap(value));
      
    case DataType.UNSIGNED_BYTE:
      return IntegerFunction.fromInt(UnsignedByte.unwrap(value));
      
    case DataType.UNSIGNED_SHORT:
      return IntegerFunction.fromInt(UnsignedShort.unwrap(value));
    }
    
    return IntegerValue.unwrap(value);
  }
  
  /**
   * All integral primitives and both unsigned types widen to long without loss.
   */
  public static long getLong(DataValue value1)
  {
    DataValue value = NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case DataType.BYTE:
      return ByteValue.unwrap(value);
      
    case DataType.SHORT:
      return ShortValue.unwrap(value);
      
    case DataType.INT:
      return IntValue.unwrap(value);
      
    case DataType.LONG:
      return LongValue.unwrap(value);
      
    case DataType.INTEGER:
      return IntegerFunction.toLong(IntegerValue.unwrap(value));
      
    case DataType.DECIMAL:
      return DecimalFunction.toLong(DecimalValue.unwrap(value));
      
    case DataType.FLOAT:
      // Truncates toward zero and saturates: 2.9f gives 2, and 1e30f gives Long.MAX_VALUE.
      return (long)FloatValue.unwrap(value);
      
    case DataType.DOUBLE:
      // Saturates at the long limits; NaN becomes 0.
      return (long)DoubleValue.unwrap(value);
      
    case DataType.UNSIGNED_BYTE:
      return UnsignedByte.unwrap(value);
      
    case DataType.UNSIGNED_SHORT:
      return UnsignedShort.unwrap(value);
    }
    
    return LongValue.unwrap(value);
  }
  
  public static short getShort(DataValue value1)
  {
    DataValue value = NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case DataType.BYTE:
      // A byte widens to short exactly, so -5 stays -5.
      return (short)ByteValue.unwrap(value);
      
    case DataType.SHORT:
      return ShortValue.unwrap(value);
      
    case DataType.INT:
      // Only the low 16 bits remain: 70000 becomes 4464, and 32768 becomes -32768.
      return (short)IntValue.unwrap(value);
      
    case DataType.LONG:
      return (short)LongValue.unwrap(value);
      
    case DataType.INTEGER:
      return IntegerFunction.toShort(IntegerValue.unwrap(value));
      
    case DataType.DECIMAL:
      return DecimalFunction.toShort(DecimalValue.unwrap(value));
      
    case DataType.FLOAT:
      // The float narrows to int first and then keeps 16 bits: 70000.5f gives 70000 and then 4464.
      return (short)FloatValue.unwrap(value);
      
    case DataType.DOUBLE:
      return (short)DoubleValue.unwrap(value);
      
    case DataType.UNSIGNED_BYTE:
      // An unsigned byte always fits in a short: 200 stays 200.
      return (short)UnsignedByte.unwrap(value);
      
    case DataType.UNSIGNED_SHORT:
      // An unsigned short above 32767 wraps: 40000 becomes -25536.
      return (short)UnsignedShort.unwrap(value);
    }
    
    return ShortValue.unwrap(value);
  }

  /**
   * Negates a numeric value and returns a new DataValue.
   */
  static DataValue negate(DataValue value1)
  {
    
    // Each case builds its result type explicitly. LONG, INTEGER, DECIMAL, FLOAT and DOUBLE keep
    // their own kind. The unsigned cases pass the negated int to their own of method.
    DataValue value = NullableObject.getValue(value1);
    DataType dataType = value.getDataType();
    
    switch (dataType.getCode())
    {
    case DataType.BYTE:
      // Byte and short results are widened to IntValue, so negating -128 gives 128 instead of
      // overflowing.
      return IntValue.of(-ByteValue.unwrap(value));
      
    case DataType.SHORT:
      return IntValue.of(-ShortValue.unwrap(value));
      
    case DataType.INT:
      // int arithmetic wraps, so negating Integer.MIN_VALUE gives Integer.MIN_VALUE.
      return IntValue.of(-IntValue.unwrap(value));
      
    case DataType.LONG:
      // Long arithmetic wraps as well: Long.MIN_VALUE negates to itself.
      return LongValue.of(-LongValue.unwrap(value));
      
    case DataType.INTEGER:
      return IntegerValue.of(IntegerOperator.negate(IntegerValue.unwrap(value)));
      
    case DataType.DECIMAL:
      return DecimalValue.of(DecimalOperator.negate(DecimalValue.unwrap(value)));
      
    case DataType.FLOAT:
      // Floating negation flips the sign: 0.0 becomes -0.0, and NaN stays NaN.
      return FloatValue.of(-FloatValue.unwrap(value));
      
    case DataType.DOUBLE:
      return DoubleValue.of(-DoubleValue.unwrap(value));
      
    case DataType.UNSIGNED_BYTE:
      return UnsignedByte.of(-UnsignedByte.unwrap(value));
      
    case DataType.UNSIGNED_SHORT:
      return UnsignedShort.of(-UnsignedShort.unwrap(value));
    }
  
    return DoubleValue.of(DoubleValue.unwrap(value));
  }

}

/*
 * Boxes a BigDecimal as a DataValue so decimals can be stored in untyped lists and compared,
 * hashed and printed like other values. getDecimal is the way back out and insists on a
 * DecimalValue, while ofNullable and toNullable pass null through and otherwise route the value
 * via NullableDecimal. Equality and ordering go through DecimalOperator rather than
 * BigDecimal.equals.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.DecimalOperator;
import com.sap.xscript.core.NullableDecimal;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

import java.math.BigDecimal;

public class DecimalValue extends DataValue
{
  public static final DecimalValue zero = DecimalValue.of(BigDecimal.ZERO);

  /**
   * Returns exactly -1, 0 or 1, testing equality first and then lessThan; neither argument may be
   * null.
   */
  public static int compare(DecimalValue x, DecimalValue y)
  {
    BigDecimal a = x.getValue();
    BigDecimal b = y.getValue();
    return DecimalOperator.equal(a, b) ? 0 : (DecimalOperator.lessThan(a, b) ? -1 : 1);
  }

  /**
   * Two nulls are equal and one null is unequal; otherwise the wrapped decimals are compared with
   * DecimalOperator.equal.
   */
  public static boolean equal(DecimalValue x, DecimalValue y)
  {
    if (x == null || y == null)
    {
      return ((x == null) ? 1 : 0) == ((y == null) ? 1 : 0);
    }

    return DecimalOperator.equal(x.getValue(), y.getValue());
  }

  @Override
  public boolean equals(Object other)
  {
    return
      other instanceof DecimalValue ?
      DecimalOperator.equal(DecimalValue.getDecimal(other), getValue()) :
      false;
  }

  @Override
  public DataType getDataType()
  {
    return DataType.forCode(10);
  }

  /**
   * The name newer callers use for getDecimal.
   */
  public static BigDecimal unwrap(Object value)
  {
    return getDecimal(value);
  }

  /**
   * Anything that is not a DecimalValue, null included, makes this throw a CastException naming
   * "decimal".
   */
  public static BigDecimal getDecimal(Object value)
  {
    if (value instanceof DecimalValue)
    {
      DecimalValue decimalValue = (DecimalValue)value;
      return decimalValue.getValue();
    }

    throw CastException.cannotCast(value, "decimal");
  }

  public BigDecimal getValue()
  {
    return value_;
  }

  /**
   * Hashes the text from SchemaFormat.formatDecimal rather than the BigDecimal itself.
   */
  @Override
  public int hashCode()
  {
    return PearsonHashing.hashString(toString());
  }
 
  public static DecimalValue of(BigDecimal value)
  {
    return _new1(value);
  }

  /**
   * Null maps to null here, while of wraps whatever it is given.
   */
  public static DecimalValue ofNullable(BigDecimal value)
  {
    return value == null ? null : _new1(NullableDecimal.getValue(value));
  }
  
  public static BigDecimal toNullable(Object value)
  {
    return value == null ? null : NullableDecimal.withValue(DecimalValue.getDecimal(value));
  }
    
  @Override
  public String toString()
  {
    return SchemaFormat.formatDecimal(getValue());
  }

  private DecimalValue()
  {
  }

  private static DecimalValue _new1(BigDecimal value)
  {
    DecimalValue result = new DecimalValue();
    result.value_ = value;
    return result;
  }

  private BigDecimal value_ = new BigDecimal("0");
}

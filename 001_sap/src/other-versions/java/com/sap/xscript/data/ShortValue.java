/*
 * Wraps one short as a data value. Instances come only from of and ofNullable through create,
 * because the constructor is private and value_ has no setter. Comparison, equality and hashing
 * all work on that short. getShort unboxes any object that is a ShortValue and throws
 * CastException for everything else, null included.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class ShortValue extends DataValue
{
private ShortValue() {}

public static int compare(ShortValue x, ShortValue y)
{
  short a = x.getValue();
  short b = y.getValue();
  return a == b ? 0 : a < b ? -1 : 1;
}

public static boolean equal(ShortValue x, ShortValue y)
{
  // Two nulls are equal, and a null is never equal to a value.
  if (x == null || y == null)
    return (x == null) == (y == null);
  return x.getValue() == y.getValue();
}

@Override
public boolean equals(Object other)
{
  return other instanceof ShortValue && getShort(other) == getValue();
}

@Override
public DataType getDataType()
{
  return DataType.forCode(6);
}

public static short getShort(Object value)
{
  if (value instanceof ShortValue)
  {
    ShortValue shortValue = (ShortValue) value;
    return shortValue.getValue();
  }
  throw CastException.cannotCast(value, "short");
}

public short getValue()
{
  return value_;
}

@Override
public int hashCode()
{
  // Hashing the text form gives equal hashes to instances that hold the same short, which equals
  // treats as equal.
  return PearsonHashing.hashString(toString());
}

public static ShortValue of(short value)
{
  return create(value);
}

public static ShortValue ofNullable(Short value)
{
  // A null Short maps to null rather than to a ShortValue.
  return value == null ? null : create(NullableShort.getValue(value));
}

public static Short toNullable(Object value)
{
  return value == null ? null : NullableShort.withValue(getShort(value));
}

@Override
public String toString()
{
  return SchemaFormat.formatShort(getValue());
}

private short         value_  = 0;

private static ShortValue create(short value)
{
  ShortValue x = new ShortValue();
  x.value_ = value;
  return x;
}

}

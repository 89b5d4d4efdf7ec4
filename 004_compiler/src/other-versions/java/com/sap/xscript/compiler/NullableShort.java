/*
 * Static helpers treat a Short reference as an optional short, where null means no value. getValue
 * unboxes and throws NullValueException on null, so equal, notEqual and hasValue compare primitive
 * shorts, not Short references. Two nulls count as equal, and a null against a value as unequal.
 */
package com.sap.xscript.compiler;

abstract class NullableShort
{
  public static boolean equal(Short left, Short right)
  {
    if (left != null && right != null)
      return getValue(left) == getValue(right);
    else
      return (left == null) == (right == null);
  }
  
  public static short getValue(Short value)
  {
    if (value == null)
      throw new NullValueException();
      
    return value.shortValue();
  }
  
  public static boolean hasValue(Short left, short right)
  {
    return left != null && getValue(left) == right;
  }
  
  public static boolean isNull(Short value)
  {
    return value == null;
  }
  
  public static boolean notEqual(Short left, Short right)
  {
    if (left != null && right != null)
      return getValue(left) != getValue(right);
    else
      return (left == null) != (right == null);
  }
  
  public static boolean notNull(Short value)
  {
    return value != null;
  }
  
  public static Short nullValue()
  {
    return null;
  }
  
  public static String toString(Short value)
  {
    // A null prints as the word "null", and any other value goes through SchemaFormat.formatShort.
    return value == null ? "null" : SchemaFormat.formatShort(getValue(value));
  }
  
  public static Short withValue(short value)
  {
    return value;
  }
  
}

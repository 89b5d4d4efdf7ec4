/*
 * Static helpers treat a possibly null Object as an optional value, where null means absent and
 * getValue throws NullValueException on it. equal and notEqual count two nulls as equal and one
 * null as unequal. They compare two non-null operands by reference identity with ==, not equals().
 * toJSON and toString print "null" for an absent value and otherwise defer to ObjectFunction.
 */
package com.sap.xscript.compiler;

abstract class NullableObject
{
  public static boolean equal(Object left, Object right)
  {
    if (left != null && right != null)
      return getValue(left) == getValue(right);
    else
      return (left == null) == (right == null);
  }
  
  public static Object getValue(Object value)
  {
    if (value == null)
      throw new NullValueException();
      
    return value;
  }
  
  public static boolean hasValue(Object left, Object right)
  {
    return left != null && getValue(left) == right;
  }
  
  public static boolean isNull(Object value)
  {
    return value == null;
  }
  
  public static boolean notEqual(Object left, Object right)
  {
    if (left != null && right != null)
      return getValue(left) != getValue(right);
    else
      return (left == null) != (right == null);
  }
  
  public static boolean notNull(Object value)
  {
    return value != null;
  }
  
  public static Object nullValue()
  {
    return null;
  }
  
  public static String toJSON(Object value)
  {
    // The null check must come first, so ObjectFunction only ever receives non-null values.
    if (value == null)
      return "null";
      
    return ObjectFunction.toJSON(value);
  }
  
  public static String toString(Object value)
  {
    if (value == null)
      return "null";
      
    return ObjectFunction.toString(value);
  }
  
  public static Object withValue(Object value)
  {
    return value;
  }
  
}

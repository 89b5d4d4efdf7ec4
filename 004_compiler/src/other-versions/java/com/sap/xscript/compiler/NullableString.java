/*
 * Static helpers treat a String reference as an optional string, with null as the absent value and
 * getValue throwing NullValueException on it. Two non-null strings are equal when
 * StringOperator.compare returns 0, and hasValue uses StringOperator.equal. A null and a non-null
 * operand never count as equal, while two nulls do.
 */
package com.sap.xscript.compiler;

abstract class NullableString
{
  public static boolean equal(String left, String right)
  {
    if (left != null && right != null)
      return StringOperator.compare(getValue(left), getValue(right)) == 0;
    else
      return (left == null) == (right == null);
  }
  
  public static String getValue(String value)
  {
    if (value == null)
      throw new NullValueException();
      
    return value;
  }
  
  public static boolean hasValue(String left, String right)
  {
    return left != null && StringOperator.equal(getValue(left), right);
  }
  
  public static boolean isNull(String value)
  {
    return value == null;
  }
  
  /**
   * A null string returns the caller's default instead of throwing, so a null with default 0
   * yields 0.
   */
  public static int lengthWithDefault(String value, int defaultLength)
  {
    if (value == null)
      return defaultLength;
      
    return value.length();
  }
  
  public static boolean notEqual(String left, String right)
  {
    if (left != null && right != null)
      return StringOperator.compare(getValue(left), getValue(right)) != 0;
    else
      return (left == null) != (right == null);
  }
  
  public static boolean notNull(String value)
  {
    return value != null;
  }
  
  public static String nullValue()
  {
    return null;
  }
  
  public static String toString(String value)
  {
    return value == null ? "null" : getValue(value);
  }
  
  public static String withValue(String value)
  {
    return value;
  }
  
}

/*
 * Unwraps a nullable Float and uses the given default, or zero through zeroIfNull, when it is
 * null.
 */
package com.sap.xscript.compiler;

abstract class FloatDefault
{
  public static float ifNull(java.lang.Float value, float defaultValue)
  {
    if (value == null)
      return defaultValue;
    float unwrapped = NullableFloat.getValue(value);
    return unwrapped;
  }

  public static float zeroIfNull(java.lang.Float value)
  {
    return ifNull(value,0.0f);
  }
}

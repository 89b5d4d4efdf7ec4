/*
 * Float conversion and formatting helpers. Conversions are plain Java casts, and text goes through
 * SchemaFormat, except that toFixed delegates to the double version once NaN and infinity are
 * handled.
 */
package com.sap.xscript.core;

import java.util.Locale;

public abstract class FloatFunction
{
  /**
   * Java narrows through int and keeps the low 8 bits, so 300f gives 44; NaN gives 0.
   */
  public static byte byteValue(float value)
  {
    return (byte)value;
  }

  public static int intValue(float value)
  {
    return (int)value;
  }

  public static boolean isFinite(float value)
  {
    // Only infinity is tested, so NaN counts as finite here; isInfinite excludes NaN explicitly.
    return !java.lang.Float.isInfinite(value);
  }

  public static boolean isInfinite(float value)
  {
    return !isFinite(value) && !isNaN(value);
  }
  
  public static boolean isNaN(float value)
  {
    return java.lang.Float.isNaN(value);
  }

  public static long longValue(float value)
  {
    return (long)value;
  }

  public static short shortValue(float value)
  {
    return (short)value;
  }

  public static java.lang.String toExponential(float value)
  {
    return toExponential(value,8);
  }

  public static java.lang.String toExponential(float value, int fractionDigits)
  {
    if (isNaN(value) || isInfinite(value))
      return SchemaFormat.formatFloat(value);
    java.lang.String text = "";
    // Locale.US keeps the decimal point a period whatever the default locale is; with the default
    // of 8 digits the pattern is "%.8e".
    text = java.lang.String.format(Locale.US,"%." + fractionDigits + "e", java.lang.Float.valueOf(value));
    return SchemaFormat.prettyExponential(text);
  }

  public static java.lang.String toFixed(float value, int fractionDigits)
  {
    if (isNaN(value) || isInfinite(value))
      return SchemaFormat.formatFloat(value);
    return DoubleFunction.toFixed(value,fractionDigits);
  }

  public static java.lang.String toString(float value)
  {
    return SchemaFormat.formatFloat(value);
  }
}

/*
 * Converts doubles to narrower numeric types by Java cast rules, and formats them as text. NaN and
 * infinities go to SchemaFormat.formatDouble; other values go through String.format with the US
 * locale.
 */
package com.sap.xscript.core;

import java.util.Locale;

//------------------------------------------------------------------------------
public abstract class DoubleFunction {
//------------------------------------------------------------------------------

public static byte byteValue(double value) {
  // Casts through int first. The double is truncated toward zero and capped at the int range, then
  // the low 8 bits are kept. Example: 300.7 becomes 300, then 44.
  return (byte)(int)value;
}

//------------------------------------------------------------------------------

public static int intValue(double value) {
  return (int)value;
}

//------------------------------------------------------------------------------

public static boolean isNaN(double value) {
    return Double.isNaN(value);
  }

//------------------------------------------------------------------------------

public static boolean isFinite(double value) {
  return !Double.isInfinite(value);
}

//------------------------------------------------------------------------------

public static boolean isInfinite(double value) {
  // True only for positive or negative infinity; NaN is excluded explicitly.
  return !isFinite(value) && !isNaN(value);
}

//------------------------------------------------------------------------------

public static long longValue(double value) {
  return (long)value;
}

//------------------------------------------------------------------------------

public static short shortValue(double value) {
  // Same two-step cast as byteValue, keeping the low 16 bits: 40000.0 becomes 40000, then -25536.
  return (short)(int)value;
}

//------------------------------------------------------------------------------

public static String toExponential(double value, int fractionDigits) {
  // Special values skip String.format and use SchemaFormat's text instead.
  if (isNaN(value) || isInfinite(value))
    return SchemaFormat.formatDouble(value);

  String result = "";
  // Locale.US keeps '.' as the decimal separator whatever the default locale is. The precision is
  // put into the pattern, e.g. 2 digits gives "%.2e", so 1234.5 becomes "1.23e+03" before
  // prettyExponential.
  result = String.format(Locale.US, "%." + fractionDigits + "e", value);
  return SchemaFormat.prettyExponential(result);
}

//------------------------------------------------------------------------------

public static String toExponential(double value) {
  // Defaults to 16 fraction digits.
  return toExponential(value, 16);
}

//------------------------------------------------------------------------------

public static String toFixed(double value, int fractionDigits) {
  if (isNaN(value) || isInfinite(value))
    return SchemaFormat.formatDouble(value);

  // Example: 1.5 with 2 digits formats as "1.50".
  return String.format(Locale.US, "%." + fractionDigits + "f", value);
}

//------------------------------------------------------------------------------

public static String toString(double value) {
  return SchemaFormat.formatDouble(value);
}

//------------------------------------------------------------------------------
}

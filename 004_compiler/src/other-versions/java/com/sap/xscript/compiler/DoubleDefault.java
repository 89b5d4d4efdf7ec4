/*
 * Turns a nullable Double into a plain double, using a given default, or 0.0 in zeroIfNull, when
 * the input is null.
 */
package com.sap.xscript.compiler;

//------------------------------------------------------------------------------
abstract class DoubleDefault {
//------------------------------------------------------------------------------

public static double ifNull(Double value, double defaultValue) {
  if (value == null)
    return defaultValue;
  // Only reached for non-null input, so the unwrap never sees null.
  double xUnwrappedValue = NullableDouble.getValue(value);
  return xUnwrappedValue;
}

//------------------------------------------------------------------------------

public static double zeroIfNull(Double value) {
  return ifNull(value, 0.0);
}

//------------------------------------------------------------------------------
}

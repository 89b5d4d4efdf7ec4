/*
 * Turns a possibly null Boolean into a primitive, using the given default for null and
 * NullableBoolean.getValue otherwise.
 */
package com.sap.xscript.compiler;

abstract class BooleanDefault {
  public static boolean falseIfNull(Boolean value) {
    return ifNull(value, false);
  }


  public static boolean ifNull(Boolean value, boolean defaultValue) {
    if (value == null)
      return defaultValue;

    boolean boolValue = NullableBoolean.getValue(value);
    return boolValue;
  }


  public static boolean trueIfNull(Boolean value) {
    return ifNull(value, true);
  }


}

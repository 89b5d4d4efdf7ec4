/*
 * Turns a nullable Byte into a plain byte, giving the caller's default, or zero for zeroIfNull,
 * when the value is null.
 */
package com.sap.xscript.compiler;

abstract class ByteDefault {
  public static byte ifNull(Byte value, byte defaultValue) {
    if (value == null) return defaultValue;
    final byte unwrapped = NullableByte.getValue(value);
    return unwrapped;
  }
  
  public static byte zeroIfNull(Byte value) {
    return ifNull(value, (byte)0);
  }
}

/*
 * Substitutes defaults for null or zero-length byte arrays: ifNull swaps in the default only for
 * null, ifEmpty does so for null or length zero, and nullIfEmpty maps both cases to null.
 */
package com.sap.xscript.compiler;

abstract class BinaryDefault {
  public static byte[] emptyIfNull(byte[] value) {
    return ifNull(value, new byte[0]);
  }


  public static byte[] ifEmpty(byte[] value, byte[] defaultValue) {
    byte[] nonNull = ifNull(value, new byte[0]);
    return (nonNull.length == 0) ? defaultValue : nonNull;
  }


  public static byte[] ifNull(byte[] value, byte[] defaultValue) {
    if (value == null)
      return defaultValue;
    return value;
  }


  public static byte[] nullIfEmpty(byte[] value) {
    if (value == null)
      return null;
    return (value.length == 0) ? null : value;
  }


}

/*
 * Static helpers treat a boxed Long as an optional long, where null means no value; getValue
 * throws NullValueException for null, and each other method checks null before calling it.
 */
package com.sap.xscript.core;

public abstract class NullableLong {
  public static boolean equal(Long left, Long right) {
    if (left == null || right == null) {
      return (left == null) == (right == null);
    }
    // Both sides unbox to long, so == compares values; for example, two separately boxed 1000L
    // values are equal here.
    return getValue(left) == getValue(right);
  }

  public static long getValue(Long value) {
    if (value == null) {
      throw new NullValueException();
    }
    return value;
  }

  public static boolean hasValue(Long left, long right) {
    return left != null && getValue(left) == right;
  }

  public static boolean isNull(Long value) {
    return value == null;
  }

  public static boolean notEqual(Long left, Long right) {
    if (left == null || right == null) {
      return (left == null) != (right == null);
    }
    return getValue(left) != getValue(right);
  }

  public static boolean notNull(Long value) {
    return value != null;
  }

  public static Long nullValue() {
    return null;
  }

  public static String toString(Long value) {
    if (value == null) {
      return "null";
    }
    return SchemaFormat.formatLong(getValue(value));
  }

  public static Long withValue(long value) {
    return value;
  }
}

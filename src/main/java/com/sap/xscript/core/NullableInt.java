/*
 * Static helpers treat a boxed Integer as an optional int, where null means no value. Each
 * comparison settles the null cases first and only then unboxes through getValue, so none of them
 * throws; getValue is the one place that rejects null.
 */
package com.sap.xscript.core;

public abstract class NullableInt {
  public static boolean equal(Integer left, Integer right) {
    if (left == null || right == null) {
      return (left == null) == (right == null);
    }
    // getValue returns int, so == compares numbers rather than Integer references.
    return getValue(left) == getValue(right);
  }

  public static int getValue(Integer value) {
    if (value == null) {
      throw new NullValueException();
    }
    return value;
  }

  public static boolean hasValue(Integer left, int right) {
    return left != null && getValue(left) == right;
  }

  public static boolean isNull(Integer value) {
    return value == null;
  }

  public static boolean notEqual(Integer left, Integer right) {
    if (left == null || right == null) {
      return (left == null) != (right == null);
    }
    return getValue(left) != getValue(right);
  }

  public static boolean notNull(Integer value) {
    return value != null;
  }

  public static Integer nullValue() {
    return null;
  }

  public static String toString(Integer value) {
    if (value == null) {
      return "null";
    }
    return SchemaFormat.formatInt(getValue(value));
  }

  public static Integer withValue(int value) {
    return value;
  }
}

/*
 * Static helpers treat a boxed Short as an optional short, where null means no value; comparisons
 * check null first, so only getValue can throw NullValueException.
 */
package com.sap.xscript.core;

public abstract class NullableShort {
  public static boolean equal(Short left, Short right) {
    if (left == null || right == null) {
      return (left == null) == (right == null);
    }
    // Both sides are unboxed shorts, so == compares numbers.
    return getValue(left) == getValue(right);
  }

  public static short getValue(Short value) {
    if (value == null) {
      throw new NullValueException();
    }
    return value;
  }

  public static boolean hasValue(Short left, short right) {
    // right is a primitive short, so the unboxed left is compared numerically; a null left gives
    // false without throwing.
    return left != null && getValue(left) == right;
  }

  public static boolean isNull(Short value) {
    return value == null;
  }

  public static boolean notEqual(Short left, Short right) {
    if (left == null || right == null) {
      return (left == null) != (right == null);
    }
    return getValue(left) != getValue(right);
  }

  public static boolean notNull(Short value) {
    return value != null;
  }

  public static Short nullValue() {
    return null;
  }

  public static String toString(Short value) {
    if (value == null) {
      return "null";
    }
    return SchemaFormat.formatShort(getValue(value));
  }

  public static Short withValue(short value) {
    return value;
  }
}

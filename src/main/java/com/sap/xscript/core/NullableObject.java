/*
 * Static helpers treat any reference as an optional value, with null meaning absent. Comparisons
 * resolve null first and then compare identities, while toJSON and toString return "null" for null
 * and otherwise pass the value to ObjectFunction.
 */
package com.sap.xscript.core;

public abstract class NullableObject {
  // Non-null values are compared by reference.
  public static boolean equal(Object left, Object right) {
    if (left == null || right == null) {
      return (left == null) == (right == null);
    }
    return getValue(left) == getValue(right);
  }

  public static <T> T getValue(T value) {
    if (value == null) {
      throw new NullValueException();
    }
    return value;
  }

  public static boolean hasValue(Object left, Object right) {
    // Uses the same reference comparison as equal, so two distinct but equal strings give false.
    return left != null && getValue(left) == right;
  }

  public static boolean isNull(Object value) {
    return value == null;
  }

  public static boolean notEqual(Object left, Object right) {
    if (left == null || right == null) {
      return (left == null) != (right == null);
    }
    return getValue(left) != getValue(right);
  }

  public static boolean notNull(Object value) {
    return value != null;
  }

  public static Object nullValue() {
    return null;
  }

  public static String toJSON(Object value) {
    if (value == null) {
      return "null";
    }
    return ObjectFunction.toJSON(value);
  }

  public static String toString(Object value) {
    // The guard is needed because ObjectFunction.toString calls value.toString() on anything that
    // is not a Throwable.
    if (value == null) {
      return "null";
    }
    return ObjectFunction.toString(value);
  }

  public static Object withValue(Object value) {
    return value;
  }
}

/*
 * Static helpers treat a String reference as an optional string, with null meaning no value. Once
 * the null cases are decided, equality goes through StringOperator rather than reference identity.
 */
package com.sap.xscript.core;

public abstract class NullableString {
  public static boolean equal(String left, String right) {
    if (left == null || right == null) {
      return (left == null) == (right == null);
    }
    return StringOperator.compare(getValue(left), getValue(right)) == 0;
  }

  public static String getValue(String value) {
    if (value == null) {
      throw new NullValueException();
    }
    return value;
  }

  public static boolean hasValue(String left, String right) {
    return left != null && StringOperator.equal(getValue(left), right);
  }

  public static boolean isNull(String value) {
    return value == null;
  }

  public static int lengthWithDefault(String value, int defaultLength) {
    // Lets callers measure text without a null check; lengthWithDefault(null, -1) is -1 and
    // lengthWithDefault("abc", -1) is 3.
    return value != null ? value.length() : defaultLength;
  }

  public static boolean notEqual(String left, String right) {
    if (left == null || right == null) {
      return (left == null) != (right == null);
    }
    return StringOperator.compare(getValue(left), getValue(right)) != 0;
  }

  public static boolean notNull(String value) {
    return value != null;
  }

  public static String nullValue() {
    return null;
  }

  public static String toString(String value) {
    // A null value and the string "null" produce the same text here.
    if (value == null) {
      return "null";
    }
    return getValue(value);
  }

  public static String withValue(String value) {
    return value;
  }
}

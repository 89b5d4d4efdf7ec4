/*
 * Static helpers treat a BigInteger reference as an optional integer, with null meaning no value.
 * Null cases are decided first (two nulls are equal, one null is not), and only two non-null
 * values reach IntegerOperator for the numeric comparison.
 */
package com.sap.xscript.core;

import java.math.BigInteger;

public abstract class NullableInteger {
  public static boolean equal(BigInteger left, BigInteger right) {
    if (left == null || right == null) {
      return (left == null) == (right == null);
    }
    return IntegerOperator.equal(getValue(left), getValue(right));
  }

  public static BigInteger getValue(BigInteger value) {
    if (value == null) {
      throw new NullValueException();
    }
    return value;
  }

  public static boolean hasValue(BigInteger left, BigInteger right) {
    // A null left returns false without calling getValue; a non-null left is compared with right
    // by IntegerOperator.equal.
    return left != null && IntegerOperator.equal(getValue(left), right);
  }

  public static boolean isNull(BigInteger value) {
    return value == null;
  }

  public static boolean notEqual(BigInteger left, BigInteger right) {
    if (left == null || right == null) {
      return (left == null) != (right == null);
    }
    return IntegerOperator.notEqual(getValue(left), getValue(right));
  }

  public static boolean notNull(BigInteger value) {
    return value != null;
  }

  public static BigInteger nullValue() {
    return null;
  }

  public static String toString(BigInteger value) {
    // Null yields the literal text "null" instead of an exception.
    if (value == null) {
      return "null";
    }
    return SchemaFormat.formatInteger(getValue(value));
  }

  public static BigInteger withValue(BigInteger value) {
    return value;
  }
}

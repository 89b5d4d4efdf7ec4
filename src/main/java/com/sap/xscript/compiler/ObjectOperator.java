package com.sap.xscript.compiler;

/** Common operations on Object values for use in expressions. */
abstract class ObjectOperator {
  /** Return true if left === right. */
  public static boolean equal(Object left, Object right) {
    // Compares references, not equals(). Two equal but distinct objects are not equal here.
    return left == right;
  }

  /** Return true if left !== right. */
  public static boolean notEqual(Object left, Object right) {
    return left != right;
  }
}

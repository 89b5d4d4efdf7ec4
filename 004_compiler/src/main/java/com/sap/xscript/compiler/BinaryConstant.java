package com.sap.xscript.compiler;

/**
 * One zero-length array can be shared because it has no elements that anyone could change.
 */
abstract class BinaryConstant {
  public static final byte[] empty = new byte[0];

}

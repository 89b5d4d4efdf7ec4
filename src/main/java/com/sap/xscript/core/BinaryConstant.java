/*
 * Holds a shared zero-length byte array named empty.
 */
package com.sap.xscript.core;

public abstract class BinaryConstant {
  public static final byte[] empty = new byte[0];

}

/*
 * Fixed-length wrapper over a boolean array whose elements start false; indexes outside
 * 0..length-1 throw, as plain array access does.
 */
package com.sap.xscript.core;

public class BooleanArray {
  public BooleanArray(int length) {
    this._buffer = new boolean[length];
  }

  public final boolean get(int index) {
    return this._buffer[index];
  }

  public final int length() {
    return this._buffer.length;
  }

  public final void set(int index, boolean value) {
    this._buffer[index] = value;
  }

  private boolean[] _buffer;
  public static final BooleanArray empty = new BooleanArray(0);
}

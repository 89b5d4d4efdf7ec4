/*
 * Reads bytes from a slice of an array. _offset is the next index to read and _length is the
 * exclusive end index, so readByte advances _offset until it reaches _length and then returns -1.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.Ignore;

public class ByteStreamFromBinary extends ByteStream {
  private byte[] _binary = new byte[0];
  private int _offset = 0;
  /**
   * Holds the end index rather than a count.
   */
  private int _length = 0;

  public ByteStreamFromBinary(byte[] data, int start, int end) {
    _binary = data;
    _offset = start;
    _length = end;
  }

  @Override
  public boolean getCanUndo() {
    return true;
  }
  
  @Override
  public int readByte() {
    int i = _offset;
    final int n = _length;
    if (i < n) {
      byte b = _binary[i++];
      _offset = i;
      // Returns the byte as 0..255, so a stored -1 comes back as 255 and -1 stays free to mean end
      // of data.
      return ByteFunction.toUnsigned(b);
    } else {
      return -1;
    }
  }

  @Override
  public void undoRead(byte b) {
    Ignore.valueOf_byte(b);
    int i = _offset;
    // Only steps back one index, since the array still holds the byte, and the index stops at
    // zero.
    _offset = i == 0 ? 0 : i - 1;
  }

}

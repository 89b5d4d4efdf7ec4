/*
 * Reads the characters of a string between _offset and an end index. readChar advances _offset,
 * and undoRead steps it back without using the given value.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;

class CharStreamFromString extends CharStream {
  
  /**
   * The third argument is used as the exclusive end position, not a count, since fromString passes
   * start + count.
   */
  public CharStreamFromString(String text, int offset, int length) {
    _string = text;
    _offset = offset;
    _length = length;
  }
  
  public boolean getCanUndo() {
    return true;
  }
  
  public String readAndClose() {
    int i = _offset;
    // The string itself is returned only when the range covers all of it.
    if (i == 0 && _length == _string.length()) return _string;
    return super.readAndClose();
  }
  
  public int readChar() {
    int i = _offset;
    int n = _length;
    if (i < n) {
      String str = _string;
      char c = str.charAt(i);
      _offset = i + 1;
      return c;
    } else {
      return -1;
    }
  }
  
  public void undoRead(char value) {
    Ignore.valueOf_char(value);
    int i = _offset;
    _offset = i == 0 ? 0 : i - 1;
  }
  
  private String _string = "";
  
  private int _offset;
  
  private int _length;
}

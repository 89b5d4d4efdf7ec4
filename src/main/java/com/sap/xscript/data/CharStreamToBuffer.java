/*
 * Write-only stream that appends every character or string to a CharBuffer supplied by the caller,
 * which then reads the result from that buffer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

class CharStreamToBuffer extends CharStream {
  
  public CharStreamToBuffer(CharBuffer buffer) {
    setBuffer(buffer);
  }
  
  public final CharBuffer getBuffer() {
    return buffer_;
  }
  
  public final void setBuffer(CharBuffer value) {
    buffer_ = value;
  }
  
  public final void writeChar(char value) {
    getBuffer().add(value);
  }
  
  public final void writeString(String text) {
    getBuffer().append(text);
  }
  
  private CharBuffer buffer_ = new CharBuffer();
}

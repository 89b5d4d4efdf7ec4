package com.sap.xscript.data;

import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.UTF8;

public class ByteStreamFromChars extends ByteStream {

  private CharStream stream = CharStream.empty;
  private ByteBuffer buffer = new ByteBuffer();
  private int offset = 0;
  private int maxLen = 64;

  ByteStreamFromChars(CharStream stream) {
    this.stream = stream;
    this.buffer.clear();
    this.offset = 0;
  }

  @Override
  public void close() {
    this.stream.close();
    this.buffer = new ByteBuffer();
    this.offset = 0;
  }

  /**
   * This returns at most length bytes, taken only from what is already buffered, so a call may
   * return fewer. null means end of text.
   */
  @Override
  public byte[] readBinary(int length) {
    Assert.isTrue(length > 0, "ByteStream.readBinary: length must be positive!");
    ByteBuffer buffer = this.buffer;
    for (;;) {
      int offset = this.offset;
      int bufLen = buffer.getLength();
      if (offset < bufLen) {
        int upTo = IntMath.min(bufLen, offset + length);
        byte[] data = buffer.getRange(offset, upTo);
        this.offset = offset + data.length;
        return data;
      } else {
        boolean more = readMore(length); // more data is needed, refill the buffer
        if (!more) break; // end of stream reached
      }
    }
    return null; // end of stream reached, return
  }

  @Override
  public int readByte() {
    ByteBuffer buffer = this.buffer;
    for (;;) {
      int offset = this.offset;
      int bufLen = buffer.getLength();
      if (offset < bufLen) {
        byte data = buffer.get(offset);
        this.offset = offset + 1;
        return ByteFunction.toUnsigned(data);
      } else {
        boolean more = readMore(1); // more data is needed, refill the buffer
        if (!more) break; // end of stream reached
      }
    }
    return -1; // end of stream reached, return
  }

  /**
   * The buffer is discarded and refilled from offset 0. Text is read in growing chunks of 128, 256
   * and so on, at least length, capped at 65536. UTF-8 encoding can yield more bytes than
   * characters read.
   */
  private boolean readMore(int length) {
    ByteBuffer buffer = this.buffer;
    // refill the buffer
    buffer.clear();
    this.offset = 0;
    // grab new elements...
    this.maxLen = IntMath.min(65536, IntMath.max(length, this.maxLen*2)); // flexible nr of elements to read!
    String text = stream.readString(this.maxLen);
    if (text != null) {
      buffer.append( UTF8.toBinary(text) );
      return true;
    } else {
      return false;
    }
  }

}

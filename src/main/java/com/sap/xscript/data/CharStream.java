/*
 * Defines the base character stream: readChar and writeChar throw here, so a subclass overrides
 * one of them to become readable or writable. The default helpers are built on those two calls.
 * readString, readLine, readAndClose and copyTo loop over readChar until it returns -1 for end of
 * input, while writeString and writeLine loop over writeChar. Factory methods choose a concrete
 * stream for strings, files, byte streams, java.io inputs and buffers, and withUndo wraps a stream
 * that cannot push characters back.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableObject;

public abstract class CharStream extends StreamBase {
  
  public static CharStream fromInput(java.io.InputStream input) {
    return new com.sap.xscript.data.CharStreamFromInput(input);
  }
  
  /**
   * empty and none are separate instances of the same empty stream type, so they can be told apart
   * by identity.
   */
  public static final CharStream empty = new com.sap.xscript.data.EmptyCharStream();
  
  public static final CharStream none = new com.sap.xscript.data.EmptyCharStream();
  
  public void copyTo(CharStream target) {
    copyTo(target, true);
  }
  
  /**
   * Moves the content in chunks of up to 20000 characters until readString returns null. It then
   * closes this stream and, if closeTarget is set, the target. The entity tag and media type are
   * copied to the target only after the data.
   */
  public void copyTo(CharStream target, boolean closeTarget) {
    for (;;) {
      String chunk = readString(20000);
      if (chunk == null) break;
      target.writeString(chunk);
    }
    close();
    if (closeTarget) {
      target.close();
    }
    target.setEntityTag(getEntityTag());
    target.setMediaType(getMediaType());
  }
  
  public void copyToFile(String file) {
    copyTo(fileWriter(file));
  }
  
  public static CharStream fileWriter(String file) {
    return com.sap.xscript.file.TextFileWriter.open(file);
  }
  
  public static CharStream fromFile(String file) {
    return com.sap.xscript.file.TextFileReader.open(file);
  }
  
  /**
   * A CharStream is returned as is; any other stream is cast to ByteStream and decoded as text
   * through asText.
   */
  public static CharStream fromStream(StreamBase stream) {
    if (stream instanceof CharStream) {
      return (CharStream)stream;
    }
    return Any_as_data_ByteStream.cast(stream).asText();
  }
  
  public static CharStream fromString(String text) {
    return fromString(text, 0, Integer.MAX_VALUE);
  }
  
  public static CharStream fromString(String text, int offset) {
    return fromString(text, offset, Integer.MAX_VALUE);
  }
  
  public static CharStream fromString(String text, int offset, int length) {
    // Both bounds are clamped into the text. For example, "hello" with offset 1 and length 3 gives
    // start 1 and count min(3,5-1) = 3, so "ell" is read. With offset 9, start is 5 and count is 0,
    // so the stream is empty.
    int start = IntMath.max(0, IntMath.min(offset, text.length()));
    int count = IntMath.max(0, IntMath.min(length, text.length() - start));
    return new com.sap.xscript.data.CharStreamFromString(text,start,start + count);
  }
  
  public boolean getCanUndo() {
    return false;
  }
  
  public DataType getDataType() {
    return StreamDataType.CHAR_STREAM;
  }
  
  public int getTypeCode() {
    return 53;
  }
  
  /**
   * Drains the stream into a fresh CharBuffer through a buffer-backed stream; copyTo closes both
   * this stream and that output.
   */
  public String readAndClose() {
    CharBuffer result = new CharBuffer();
    CharStream output = CharStream.toBuffer(result);
    copyTo(output);
    return result.toString();
  }
  
  public int readChar() {
    throw DataStreamException.withMessage("Stream is write-only.");
  }
  
  /**
   * Collects characters up to a line feed, which is not included. Carriage returns are dropped
   * wherever they occur, and other control characters are kept. At end of input a partial line is
   * returned but an empty one yields null. For "ab\r\ncd" the calls return "ab", "cd", then null.
   */
  public String readLine() {
    CharBuffer line = new CharBuffer();
    for (;;) {
      int c = readChar();
      if (c < 32) {
        if (c == -1) {
          if (line.getLength() == 0) return null;
          return line.toString();
        } else if (c == 10) {
          return line.toString();
        } else if (c == 13) {
          // carriage returns are skipped
        } else {
          line.add((char) (c & 65535));
        }
      } else {
        line.add((char) (c & 65535));
      }
    }
  }
  
  public String readString() {
    return readString(20000);
  }
  
  /**
   * Reuses one CharBuffer per stream across calls and clears it each time. It returns at most
   * length characters, and null means no character was read, which is end of input. The assertion
   * fails unless length is positive.
   */
  public String readString(int length) {
    Assert.isTrue(length > 0,"CharStream.readString: length must be positive!");
    CharBuffer buffer = bufferForReadString;
    if (buffer == null) {
      buffer = new CharBuffer();
      bufferForReadString = buffer;
    } else {
      buffer.clear();
    }
    CharBuffer result = NullableObject.getValue(buffer);
    for (int i = 0; i < length; i++) {
      int c = readChar();
      if (c == -1) break;
      result.add((char) (c & 65535));
    }
    if (result.getLength() == 0) {
      return null;
    }
    return result.toString();
  }
  
  public static CharStream toBuffer(CharBuffer buffer) {
    return new com.sap.xscript.data.CharStreamToBuffer(buffer);
  }
  
  public String toString() {
    return "{\"@type\":\"CharStream\"}";
  }
  
  public void undoRead(char value) {
    Ignore.valueOf_char(value);
    throw DataStreamException.withMessage("Undo is not supported.");
  }
  
  public CharStream withType(String type) {
    setMediaType(type);
    return this;
  }
  
  /**
   * Returns this stream when it already supports undoRead; otherwise returns a wrapper that keeps
   * the undone characters.
   */
  public CharStream withUndo() {
    if (getCanUndo()) return this;
    return new com.sap.xscript.data.CharStreamWithUndo(this);
  }
  
  public void writeChar(char value) {
    Ignore.valueOf_char(value);
    throw DataStreamException.withMessage("Stream is read-only.");
  }
  
  /**
   * Always ends the line with a single '\n', never a carriage return.
   */
  public void writeLine(String text) {
    writeString(text);
    writeChar('\n');
  }
  
  public void writeString(String text) {
    int length = text.length();
    for (int i = 0; i < length; i++) {
      writeChar(text.charAt(i));
    }
  }
  
  private static final int CHUNK_SIZE = 20000;
  
  private CharBuffer bufferForReadString;
}

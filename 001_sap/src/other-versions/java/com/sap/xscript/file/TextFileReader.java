/*
 * Decodes a UTF-8 file into UTF-16 char values, reading the bytes through a DataFileReader.
 * readChar uses one to four bytes per call. For code points above 0xFFFF, it returns the high
 * surrogate and keeps the low one in my_low_surrogate_ for the next call. readLine, readString and
 * readFile are all built on readChar. Malformed sequences throw a FileException that names the
 * file.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.StringList;

/**Reads a text file.*/
@SuppressWarnings("all")
public class TextFileReader extends CharStream {
  
  /**
   * The name as passed to open, used only in the invalid-encoding message.
   */
  private String my_file = "";
  
  private DataFileReader my_reader_;
  
  /**
   * Pending low surrogate; 0 means none, which cannot clash because a low surrogate is never 0.
   */
  private int my_low_surrogate_ = 0;
  
  private TextFileReader() {
    
  }
  
  private void badUTF8() {
    throw FileException.withMessage(CharBuffer.append3("Invalid UTF-8 encoding in text file (", my_file, ")."));
  }
  
  @Override
  public void close() {
    getMy_reader().close();
  }
  
  private DataFileReader getMy_reader() {
    return (DataFileReader) CheckProperty.isDefined(this, "TextFileReader.my_reader", my_reader_);
  }
  
  /**The current offset of the character stream in bytes.*/
  public long getPosition() {
    // Counts bytes consumed, not chars; after a four-byte sequence it has already moved on by 4
    // while the low surrogate is still waiting to be returned.
    return getMy_reader().getPosition();
  }
  
  public static TextFileReader open(final String file) {
    return _new1(file, DataFileReader.open(file));
  }
  
  @Override
  public int readChar() {
    // The low half of a surrogate pair comes from the previous call.
    if (my_low_surrogate_ != 0) {
      final int low = my_low_surrogate_;
      my_low_surrogate_ = 0;
      return low;
    }
    final DataFileReader reader = getMy_reader();
    final int c1 = reader.readByte();
    if (c1 == -1)
      return -1;
    if (c1 < 128)
      return c1;
    // The high nibble picks the sequence length: 12 or 13 (lead byte 0xC0 to 0xDF) means two
    // bytes, 14 means three, and every other lead byte takes the four-byte path.
    final int h1 = c1 / 16;
    if (h1 >= 12 && h1 <= 13) {
      final int c2 = reader.readByte();
      if (c2 == -1)
        badUTF8();
      // Each continuation byte must have the form 10xxxxxx, that is value / 64 == 2; badUTF8
      // throws, so the lines after it do not run.
      if (c2 / 64 != 2)
        badUTF8();
      // For example, C3 A9 gives 64 * 3 + 41 = 233 (0xE9).
      return 64 * (c1 & 31) + (c2 & 63);
    } else if (h1 == 14) {
      final int c2 = reader.readByte();
      final int c3 = reader.readByte();
      if (c2 == -1 || c3 == -1)
        badUTF8();
      if (c2 / 64 != 2 || c3 / 64 != 2)
        badUTF8();
      // For example, E2 82 AC gives 4096 * 2 + 64 * 2 + 44 = 8364 (0x20AC).
      return 4096 * (c1 & 15) + 64 * (c2 & 63) + (c3 & 63);
    } else {
      final int c2 = reader.readByte();
      final int c3 = reader.readByte();
      final int c4 = reader.readByte();
      if (c2 == -1 || c3 == -1 || c4 == -1)
        badUTF8();
      if (c2 / 64 != 2 || c3 / 64 != 2 || c4 / 64 != 2)
        badUTF8();
      // For example, F0 9F 98 80 gives 4096 * 31 + 64 * 24 + 0 = 128512 (0x1F600). A code point
      // above 0xFFFF is returned as a surrogate pair, here D83D then DE00.
      final int c = 262144 * (c1 & 7) + 4096 * (c2 & 63) + 64 * (c3 & 63) + (c4 & 63);
      if (c <= 0xFFFF)
        return c;
      my_low_surrogate_ = Character.lowSurrogate(c);
      return Character.highSurrogate(c);
    }
  }
  
  /**Reads the entire contents of a text file.*/
  public static String readFile(String file) {
    file = FileSystem.resolveName(file);
    final TextFileReader reader = open(file);
    final CharBuffer chars = new CharBuffer();
    for (;;) {
      final int c = reader.readChar();
      if (c != -1) {
        chars.add((char) c);
      } else {
        break;
      }
    }
    reader.close();
    return chars.toString();
  }
  
  public String readLine() {
    final CharBuffer line = new CharBuffer();
    loop: for (;;) {
      final int c = readChar();
      // A line feed ends the line and a carriage return is dropped, so CR LF endings give the same
      // text as LF; other control characters stay in the line.
      if (c < 32) {
        if (c == -1) {
          // Returns null only at end of file with nothing read; a last line without a line feed is
          // still returned, and a file ending in a line feed gives no extra empty line.
          if (line.getLength() == 0)
            return null;
          break loop;
        } else if (c == '\n') {
          break loop;
        } else if (c != '\r') {
          line.add((char) c);
        }
      } else {
        line.add((char) c);
      }
    }
    return line.toString();
  }
  
  /**Reads all the lines in a text file.*/
  public static StringList readLines(final String file) {
    final StringList lines = new StringList();
    final TextFileReader input = open(file);
    for (;;) {
      final String line = input.readLine();
      if (line != null) {
        lines.add(line);
      } else {
        break;
      }
    }
    input.close();
    return lines;
  }
  
  @Override
  public String readString(final int length) {
    // Same contract as DataFileReader.readBinary: up to length chars, fewer at end of file, and
    // null when none remain; a surrogate pair counts as two.
    if (length < 1)
      throw FileException.withMessage(CharBuffer.append2(CharBuffer.append2("Bad read length (", IntFunction.toString(length)), ")"));
    final CharBuffer chars = new CharBuffer(length);
    for (int i = 0; i < length; i += 1) {
      final int c = readChar();
      if (c != -1) {
        chars.add((char) c);
      } else {
        if (i == 0)
          return null;
        break;
      }
    }
    return chars.toString();
  }
  
  private void setMy_reader(final DataFileReader value) {
    my_reader_ = value;
  }
  
  /**
   * Must be called before the first read, because DataFileReader rejects size changes once it has
   * buffered data.
   */
  public TextFileReader withBufferSize(final int size) {
    getMy_reader().withBufferSize(size);
    return this;
  }
  
  private static TextFileReader _new1(final String file, final DataFileReader reader) {
    final TextFileReader x = new TextFileReader();
    x.my_file = file;
    x.setMy_reader(reader);
    return x;
  }
}

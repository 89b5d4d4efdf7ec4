/*
 * Reads a file as a stream of bytes through one chunk buffer at a time. open wraps the resolved
 * file in a buffered stream. readByte hands out bytes from the current chunk and calls readMore to
 * fetch the next chunk when the current one runs out. readBinary and readFile are both built on
 * readByte. my_buffer, my_offset and my_length describe the current chunk, and my_position counts
 * every byte handed out so far.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.RuntimeIOException;
import com.sap.xscript.data.ByteStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**Reads an input byte stream.*/
@SuppressWarnings("all")
public class DataFileReader extends ByteStream {
  
  /**
   * Number of valid bytes in my_buffer, which can be fewer than the array holds when the last read
   * returned less than was requested.
   */
  private int my_length = 0;
  private int my_offset = 0;
  /**
   * Chunk size for each read; 0 means not chosen yet, and readMore then uses 4096.
   */
  private int my_size = 0;
  private long my_position = 0;
  
  private InputStream input;
  /**
   * Stays null until the first readMore, which is how withBufferSize tells whether reading has
   * started.
   */
  private ByteBuffer my_buffer;
  
  private DataFileReader() {
    
  }
  
  @Override
  public void close() {
    try {
      input.close();
    } catch (IOException ex) {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }
  
  /**The current offset of the data stream in bytes.*/
  public long getPosition() {
    return my_position;
  }
  
  public static DataFileReader open(String file) {
    file = FileSystem.resolveName(file);
    Ignore.valueOf_string(file);
    try {
      final DataFileReader reader = new DataFileReader();
      reader.input = new BufferedInputStream(new FileInputStream(file));
      return reader;
    } catch (IOException ex) {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }
  
  @Override
  public byte[] readBinary(final int length) {
    if (length < 1)
      throw FileException.withMessage(CharBuffer.append2(CharBuffer.append2("Bad read length (", IntFunction.toString(length)), ")"));
    
    // Returns fewer than length bytes when the file ends part way, and null only when no byte was
    // left at all; for example, asking for 10 bytes with 4 left gives those 4, and the next call
    // gives null.
    final ByteBuffer bytes = new ByteBuffer(length);
    for (int i = 0; i < length; i += 1) {
      final int b = readByte();
      if (b != -1) {
        bytes.add((byte) b);
      } else {
        if (i == 0)
          return null;
        break;
      }
    }
    return bytes.toBinary();
  }
  
  @Override
  public int readByte() {
    do {
      final int o = my_offset;
      // While buffered bytes remain, one is handed out; otherwise readMore refills the buffer and
      // the loop tries again, ending with -1 once readMore finds no more data.
      if (o < my_length) {
        final byte b = my_buffer.get(o);
        my_offset = o + 1;
        my_position += 1;
        return ByteFunction.toUnsigned(b);
      }
    } while (readMore());
    return -1;
  }
  
  /**Reads the entire contents of a file.*/
  public static byte[] readFile(String file) {
    file = FileSystem.resolveName(file);
    final DataFileReader reader = open(file);
    final ByteBuffer bytes = new ByteBuffer();
    for (;;) {
      final int b = reader.readByte();
      if (b != -1) {
        bytes.add((byte) b);
      } else {
        break;
      }
    }
    reader.close();
    return bytes.toBinary();
  }
  
  private boolean readMore() {
    if (my_size == 0)
      my_size = 4096;
    
    try {
      final byte[] bytes = new byte[my_size];
      // A read may return fewer than my_size bytes, and the -1 returned at end of stream is folded
      // into 0 so that both cases end the same way.
      int count = input.read(bytes, 0, my_size);
      if (count < 0)
        count = 0;
      if (count == 0) {
        // An empty buffer is installed at end of stream so my_buffer is no longer null and later
        // calls keep finding no bytes.
        my_buffer = new ByteBuffer(0);
        my_length = 0;
        my_offset = 0;
        return false;
      }
      my_buffer = ByteBuffer.withArray(bytes);
      my_length = count;
      my_offset = 0;
      return true;
    } catch (IOException ex) {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }
  
  public DataFileReader withBufferSize(final int size) {
    if (my_buffer != null)
      throw FileException.withMessage("The buffer size cannot be changed after reading has started.");
    if (size < 1)
      throw FileException.withMessage(CharBuffer.append2(CharBuffer.append2("Bad buffer size (", IntFunction.toString(size)), ")"));
    // Resets the chunk counters; nothing has been buffered yet, because my_buffer is still null
    // here.
    my_length = 0;
    my_offset = 0;
    my_size = size;
    return this;
  }
}

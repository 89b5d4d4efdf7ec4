/*
 * Collects bytes in memory and writes them to a file in chunks of my_size bytes. open deletes any
 * existing file and then opens it for appending, so writing starts from an empty file; append
 * keeps the existing content. writeByte and writeBinary add to the buffer and call flushBuffer
 * whenever it fills up. flush and close push out whatever remains, and without one of them the
 * buffered tail never reaches the file. my_position counts the bytes accepted, including those
 * still held in the buffer.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.RuntimeIOException;
import com.sap.xscript.data.ByteStream;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**Writes an output byte stream.*/
@SuppressWarnings("all")
public class DataFileWriter extends ByteStream {
  
  private long my_position = 0;
  /**
   * 0 until chosen; initBuffer falls back to 4096.
   */
  private int my_size = 0;
  
  private OutputStream output;
  /**
   * Created lazily by initBuffer on the first write or flush; once it exists, withBufferSize
   * refuses to change my_size.
   */
  private ByteBuffer my_buffer;
  
  private DataFileWriter() {
    
  }
  
  /**Appends data to the end of a file.*/
  public static DataFileWriter append(String file) {
    file = FileSystem.resolveName(file);
    Ignore.valueOf_string(file);
    try {
      final DataFileWriter writer = new DataFileWriter();
      // The true flag opens the file in append mode, and FileOutputStream creates the file when it
      // is absent.
      writer.output = new BufferedOutputStream(new FileOutputStream(file, true));
      return writer;
    } catch (IOException ex) {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }
  
  @Override
  public void close() {
    flush();
    try {
      output.close();
    } catch (IOException ex) {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }
  
  @Override
  public void flush() {
    flushBuffer();
  }
  
  private void flushBuffer() {
    final ByteBuffer buffer = getBuffer();
    final int length = buffer.getLength();
    if (length == 0)
      return;
    try {
      // Writes only the filled part and flushes the underlying stream, then clears the buffer for
      // reuse; the clear is reached only if the write succeeded.
      output.write(buffer.toBinary(), 0, length);
      output.flush();
      buffer.clear();
    } catch (IOException ex) {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }
  
  private ByteBuffer getBuffer() {
    initBuffer();
    return (ByteBuffer) NullableObject.getValue(my_buffer);
  }
  
  /**The current offset of the data stream in bytes.*/
  public long getPosition() {
    return my_position;
  }
  
  private void initBuffer() {
    if (my_buffer == null) {
      if (my_size == 0)
        my_size = 4096;
      my_buffer = new ByteBuffer(my_size);
    }
  }
  
  /**Opens a file for writing.  If the file already exists, overwrites the file.*/
  public static DataFileWriter open(final String file) {
    final String resolvedFile = FileSystem.resolveName(file);
    // Deleting first makes the append-mode open below start at length zero.
    if (FileSystem.fileExists(resolvedFile))
      FileSystem.deleteFile(resolvedFile);
    return append(file);
  }
  
  public DataFileWriter withBufferSize(final int size) {
    if (my_buffer != null)
      throw FileException.withMessage("The buffer size cannot be changed after writing has started.");
    if (size < 1)
      throw FileException.withMessage(CharBuffer.append2(CharBuffer.append2("Bad buffer size (", IntFunction.toString(size)), ")"));
    my_size = size;
    return this;
  }
  
  @Override
  public void writeBinary(final byte[] data) {
    writeBinary(data, 0, Integer.MAX_VALUE);
  }
  
  @Override
  public void writeBinary(final byte[] data, final int offset) {
    writeBinary(data, offset, Integer.MAX_VALUE);
  }
  
  @Override
  public void writeBinary(final byte[] data, final int offset, final int length) {
    // Caps the count at what remains after offset; for example, with 10 bytes, offset 3 and
    // Integer.MAX_VALUE, 7 bytes are written. A negative result skips the loop and adds nothing to
    // the position.
    final int useLength = IntMath.min(length, data.length - offset);
    final ByteBuffer buf = getBuffer();
    int len = buf.getLength();
    final int max = my_size;
    for (int i = offset; i < offset + useLength; i += 1) {
      buf.add(data[i]);
      len += 1;
      // len tracks the buffer length locally, so the buffer is flushed exactly when it reaches
      // my_size, and counting then restarts at 0.
      if (len == max) {
        flushBuffer();
        len = 0;
      }
    }
    my_position += IntMath.max(useLength, 0);
  }
  
  @Override
  public void writeByte(final byte data) {
    initBuffer();
    final ByteBuffer buf = getBuffer();
    buf.add(data);
    if (buf.getLength() == my_size)
      flushBuffer();
    my_position += 1;
  }
  
  /**
   * Replaces the file with data in one call; close at the end flushes the last partial chunk.
   */
  public static void writeFile(final String file, final byte[] data) {
    final DataFileWriter writer = open(file);
    writer.writeBinary(data);
    writer.close();
  }
}

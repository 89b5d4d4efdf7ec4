package com.sap.xscript.file;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.RuntimeIOException;
import com.sap.xscript.data.ByteStream;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes into a file.
 */
public class DataFileWriter extends ByteStream
{

  /**
   * Buffered bytes that have not been written yet.
   */
  private ByteBuffer _buffer;

  /**
   * Buffer size.
   */
  private int _bufferSize;

  /**
   * Output stream.
   */
  private OutputStream output;

  private DataFileWriter()
  {
    super();
    // A null _buffer marks that writing has not started. withBufferSize relies on this to reject
    // late size changes.
    _buffer = null;
    _bufferSize = 0;
  }

  /**
   * Opens a file for appending bytes to its end.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   * <p>The file will be created if it does not exist.</p>
   */
  public static DataFileWriter append(String file)
  {
    String resolvedFile = FileManager.resolveName(file);
    boolean fileExists = FileManager.fileExists(resolvedFile);
    if (!fileExists)
      FileManager.createParent(resolvedFile);
    DataFileWriter writer = _new1(resolvedFile);
    try
    {
      writer.output = new BufferedOutputStream(new FileOutputStream(resolvedFile, true));
    }
    catch (IOException ex)
    {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
    return writer;
  }

  @Override
  public void close()
  {
    // Flushing first makes buffered bytes reach the file before the stream is closed.
    flush();
    try
    {
      output.close();
    }
    catch (IOException ex)
    {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }

  @Override
  public void flush()
  {
    flushBuffer();
  }

  /* Writes buffered bytes into the file and clears the buffer. */
  private void flushBuffer()
  {
    ByteBuffer buffer = getBuffer();
    int length = buffer.getLength();
    // An empty buffer skips both the write and the stream flush.
    if (length == 0)
      return;
    try
    {
      output.write(buffer.internalArray(), 0, length);
      output.flush();
      // The buffer is cleared only after a successful write and flush. If the write throws, the
      // bytes stay buffered.
      buffer.clear();
    }
    catch (IOException ex)
    {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }

  private ByteBuffer getBuffer()
  {
    initBuffer();
    return NullableObject.getValue(_buffer);
  }

  /* Allocates the buffer. */
  private void initBuffer()
  {
    if (_buffer == null)
    {
      // 0 means no size was set, so the 4096 default is used.
      if (_bufferSize == 0)
        _bufferSize = 4096;
      _buffer = new ByteBuffer(_bufferSize);
    }
  }

  /**
   * Opens a file for writing bytes.
   * The file will be overwritten if it exists.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static DataFileWriter open(String file)
  {
    // Deleting an existing file and then appending amounts to overwriting it. Both fileExists and
    // deleteFile resolve the name themselves.
    if (FileManager.fileExists(file))
      FileManager.deleteFile(file);
    return DataFileWriter.append(file);
  }

  /**
   * Returns the writer with a new value for the buffer size.
   * <p>The default value is 4096. You cannot change the buffer size once writing has
   * started.</p>
   */
  public DataFileWriter withBufferSize(int size)
  {
    if (_buffer != null)
      throw FileException.withMessage("The buffer size cannot be changed after writing has started.");
    if (size < 1)
      throw FileException.withMessage(CharBuffer.join2(CharBuffer.join2("Bad buffer size (", IntFunction.toString(size)), ")"));
    _bufferSize = size;
    return this;
  }

  @Override
  public void writeBinary(byte[] data)
  {
    // The fill level is tracked in len so the buffer is flushed each time it reaches _bufferSize.
    // For example, 10000 bytes into an empty 4096-byte buffer trigger two flushes and leave 1808
    // bytes buffered until the next flush or close.
    int dataLength = data.length;
    ByteBuffer buf = getBuffer();
    int len = buf.getLength();
    int max = _bufferSize;
    for (int i = 0; i < dataLength; i++)
    {
      buf.add(data[i]);
      len++;
      if (len == max)
      {
        flushBuffer();
        len = 0;
      }
    }
  }

  @Override
  public void writeByte(byte value)
  {
    initBuffer();
    ByteBuffer buf = getBuffer();
    buf.add(value);
    // Flush exactly when the buffer is full, so it never holds more than _bufferSize bytes.
    if (buf.getLength() == _bufferSize)
      flushBuffer();
  }

  /**
   * Writes binary data into a file.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static void writeFile(String file, byte[] data)
  {
    // open replaces any existing file, and close writes out whatever is still buffered.
    DataFileWriter writer = DataFileWriter.open(file);
    writer.writeBinary(data);
    writer.close();
  }

  private static DataFileWriter _new1(String name)
  {
    DataFileWriter x = new DataFileWriter();
    x.setFileName(name);
    return x;
  }

}

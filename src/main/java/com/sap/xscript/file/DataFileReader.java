package com.sap.xscript.file;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.RuntimeIOException;
import com.sap.xscript.data.ByteStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bytes from a file.
 */
public class DataFileReader extends ByteStream
{

  /**
   * Buffered bytes that can be read.
   */
  private ByteBuffer _buffer;

  /**
   * Number of valid data bytes in the buffer.
   */
  private int _length;

  /**
   * Current read position within the buffer.
   */
  private int _offset;

  /**
   * Buffer size.
   */
  private int _bufferSize;

  /**
   * Input stream.
   */
  private InputStream input;

  /**
   * Constructs a new object.
   * <p>To open a file for reading, use the static method open.</p>
   */
  private DataFileReader()
  {
    super();
    // An empty buffer with _length 0 makes the first readByte call readMore.
    _buffer = new ByteBuffer(0);
    _length = 0;
    _offset = 0;
    _bufferSize = 0;
  }

  @Override
  public void close()
  {
    try
    {
      input.close();
    }
    catch (IOException ex)
    {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }

  /**
   * Opens an existing file for reading bytes.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static DataFileReader open(String file)
  {
    String resolvedFile = FileManager.resolveName(file);
    // The reader is created before the stream is opened. If opening fails, the exception is thrown
    // and the reader is never returned.
    DataFileReader reader = _new1(resolvedFile);
    try
    {
      reader.input = new BufferedInputStream(new FileInputStream(resolvedFile));
    }
    catch (IOException ex)
    {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
    return reader;
  }

  @Override
  public int readByte()
  {
    // Serve bytes from the buffer and refill it when it runs out. Bytes are returned as 0..255, so
    // -1 can only mean end of file.
    do
    {
      int o = _offset;
      if (o < _length)
      {
        byte b = _buffer.get(o);
        _offset = o + 1;
        return ByteFunction.toUnsigned(b);
      }
    }
    while (readMore());
    return -1;
  }

  /**
   * Reads a file as binary data.
   * <p>The file name can start with "~/" to specify a file relative to the user
   * directory. The "${variable}" sequences in the file name are replaced
   * with the corresponding environment variables.</p>
   */
  public static byte[] readFile(String file)
  {
    String resolvedFile = FileManager.resolveName(file);
    DataFileReader reader = DataFileReader.open(resolvedFile);
    ByteBuffer bytes = new ByteBuffer();
    while (true)
    {
      int b = reader.readByte();
      if (b == -1)
        break;
      bytes.add((byte)b);
    }
    reader.close();
    return bytes.toBinary();
  }

  /* Reads the next block of data into the buffer. */
  private boolean readMore()
  {
    // A _bufferSize of 0 means the size was never set, so the 4096 default is applied at the first
    // read.
    if (_bufferSize == 0)
    {
      _bufferSize = 4096;
    }
    try
    {
      byte[] bytes = new byte[_bufferSize];
      int count = input.read(bytes, 0, _bufferSize);
      // InputStream.read returns -1 at the end of the stream. Mapping that to 0 routes both cases
      // to the end-of-data branch.
      if (count < 0)
        count = 0;
      if (count == 0)
      {
        _buffer = new ByteBuffer(0);
        _length = 0;
        _offset = 0;
        return false;
      }
      else
      {
        _buffer = ByteBuffer.withArray(bytes, count);
        _length = count;
        _offset = 0;
        return true;
      }
    }
    catch (IOException ex)
    {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }

  /**
   * Returns the reader with a new value for the buffer size.
   * <p>The default value is 4096.</p>
   */
  public DataFileReader withBufferSize(int size)
  {
    if (size < 1)
      throw FileException.withMessage(CharBuffer.join2(CharBuffer.join2("Bad buffer size (", IntFunction.toString(size)), ")"));
    // Resetting _length and _offset discards any unread buffered bytes, so the size should be set
    // before reading.
    _length = 0;
    _offset = 0;
    _bufferSize = size;
    return this;
  }

  private static DataFileReader _new1(String name)
  {
    DataFileReader x = new DataFileReader();
    x.setFileName(name);
    return x;
  }

}

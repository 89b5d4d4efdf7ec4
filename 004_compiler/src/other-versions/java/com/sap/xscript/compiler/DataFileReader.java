package com.sap.xscript.compiler;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** File to read binary data from. */
class DataFileReader extends ByteStream
{
  /**
   * Instances are made only through create, so every reader has its file name set.
   */
  private DataFileReader()
  {
  }

  @Override public void close()
  {
    try
    {
      input.close();
    }
    catch(IOException ex)
    {
      // Wraps the checked IOException so that close declares no checked exception.
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }

  /**
   Open file to read. To read data from the file use either the static <code>readFile</code>
   method or the <code>readByte</code> method on this class. When finished access with the file
   <code>close</code> method. The buffer size can be set with <code>withBufferSize</code>.

   @param fileName Name of the file to read.

   @return The opened file for reading.

   @throws FileException If the file cannot be opened for reading.
  */
  public static DataFileReader open(String fileName)
  {
    // Resolved before create, so the stored name is the path that is actually opened.
    fileName = FileManager.resolveName(fileName);
    DataFileReader reader = create(fileName);

    try
    { reader.input = new BufferedInputStream(new FileInputStream(fileName)); }
    catch(IOException ex)
    { throw FileException.withCause(new RuntimeIOException(ex)); }

    return reader;
  }

  /**
   Read next byte from the stream.

   @return The next byte as an unsigned value, or -1 at the end of the file.
  */
  @Override public int readByte()
  {
    // After a successful refill the loop runs again. readMore returns true only with at least one
    // byte buffered, so the second pass returns a byte.
    for (;;)
    {
      int offset = _offset;
      if (offset >= _length)
      {
        if (readMore())
          continue;

        return -1;
      }
      else
      {
        byte value = _buffer.get(offset);
        _offset = offset + 1;
        // Values are 0 to 255, so -1 can only mean end of file.
        return ByteFunction.toUnsigned(value);
      }
    }
  }

  /**
   Read all binary data from the given file.

   @param fileName Name of the file to read.

   @return The binary data for the file.

   @throws FileException If the file does not exist or cannot be opened for reading.
  */
  public static byte[] readFile(String fileName)
  {
    fileName = FileManager.resolveName(fileName);
    DataFileReader source = DataFileReader.open(fileName);
    ByteBuffer buffer = new ByteBuffer();

    for (;;)
    {
      int b = source.readByte();
      if (b == -1)
        break;

      buffer.add((byte)b);
    }

    source.close();
    return buffer.toBinary();
  }

  /** Read more data from the input. */
  private boolean readMore()
  {
    // Zero means no size was set; 4096 is the default.
    if (_bufferSize == 0)
      _bufferSize = 4096;

    try
    {
      byte[] content = new byte[_bufferSize];
      int length = input.read(content, /*off*/0, _bufferSize);
      // read returns -1 at end of stream. Folding it into 0 lets both cases take the empty path
      // below.
      if (length < 0) length = 0;
      if (length == 0)
      {
        _buffer = new ByteBuffer(0);
        _length = 0;
        _offset = 0;
        return false;
      }
      else
      {
        // Only the first length bytes are valid; the rest of content is ignored.
        _buffer = ByteBuffer.withArray(content, length);
        _length = length;
        _offset = 0;
        return true;
      }
    }
    catch(IOException ex)
    {
      throw FileException.withCause(new RuntimeIOException(ex));
    }
  }

  /**
   Set the desired buffer size for reading.

   @return The file for fluent usage.
  */
  public DataFileReader withBufferSize(int bufferSize)
  {
    if (bufferSize < 1)
      throw FileException.withMessage("Bad buffer size (" + bufferSize + ")");

    // Zeroing _length forces a refill on the next read. Bytes buffered but not yet read are
    // dropped if this is called after reading has started.
    _length = 0;
    _offset = 0;
    _bufferSize = bufferSize;
    return this;
  }

  private static DataFileReader create(String fileName)
  {
    DataFileReader x = new DataFileReader();
    x.setFileName(fileName);
    return x;
  }

  private ByteBuffer _buffer = new ByteBuffer(0);
  private int _length = 0;
  private int _offset = 0;
  private int _bufferSize = 0;
  private InputStream input;
}

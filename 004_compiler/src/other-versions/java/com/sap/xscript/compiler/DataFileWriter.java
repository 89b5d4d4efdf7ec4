package com.sap.xscript.compiler;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** File to write binary data to. */
class DataFileWriter extends ByteStream
{
  private DataFileWriter()
  {
  }

  /**
   Open file to append binary data to. The buffer is written when it is full, on
   <code>flush</code> and when the file is closed using the <code>close</code> method.
   The buffer size can be set with <code>withBufferSize</code>.

   @param fileName Name of the file to write.

   @return The opened file for writing.

   @throws FileException If the file cannot be opened for writing.
  */
  public static DataFileWriter append(String fileName)
  {
    fileName = FileManager.resolveName(fileName);
    boolean exists = FileManager.fileExists(fileName);

    // Parent directories are created only for a new file.
    if (!exists)
      FileManager.createParent(fileName);

    DataFileWriter writer = create(fileName);

    try
    { writer.output = new BufferedOutputStream(new FileOutputStream(fileName, true)); }
    catch(IOException ex)
    { throw FileException.withCause(new RuntimeIOException(ex)); }

    return writer;
  }

  @Override public void close()
  {
    // Buffered bytes must be written before the stream is closed, or they are lost.
    flush();

    try
    { output.close(); }
    catch(IOException ex)
    { throw FileException.withCause(new RuntimeIOException(ex)); }
  }

  @Override public void flush()
  {
    flushBuffer();
  }

  private void flushBuffer()
  {
    ByteBuffer bytes = getBuffer();
    int length = bytes.getLength();
    if (length == 0)
      return;

    try
    {
      output.write(bytes.internalArray(), /*off*/0, length);
      output.flush();
      // The buffer is cleared only after a successful write, so on failure its bytes are still
      // buffered.
      bytes.clear();
    }
    catch(IOException ex)
    { throw FileException.withCause(new RuntimeIOException(ex)); }
  }

  private ByteBuffer getBuffer()
  {
    initBuffer();
    // initBuffer has just ensured that _buffer is not null.
    return (ByteBuffer) NullableObject.getValue(_buffer);
  }

  private void initBuffer()
  {
    if (_buffer == null)
    {
      // Zero means no size was set; 4096 is the default.
      if (_bufferSize == 0)
        _bufferSize = 4096;

      _buffer = new ByteBuffer(_bufferSize);
    }
  }

  /**
   Open file to write, replacing an existing file. The buffer is written when it is full, on
   <code>flush</code> and when the file is closed using the <code>close</code> method.
   The buffer size can be set with <code>withBufferSize</code>.

   @param fileName Name of the file to write.

   @return The opened file for writing.

   @throws FileException If the file cannot be opened for writing.
  */
  public static DataFileWriter open(String fileName)
  {
    // Deleting first makes open start from an empty file even though it writes through append.
    if (FileManager.fileExists(fileName))
      FileManager.deleteFile(fileName);

    return append(fileName);
  }

  /**
   Set the desired buffer size for writing.

   @return The file for fluent usage.
  */
  public DataFileWriter withBufferSize(int bufferSize)
  {
    // The size is fixed once the buffer exists, after the first write or flush. Write flushes
    // compare the buffer length with _bufferSize.
    if (_buffer != null)
      throw FileException.withMessage("The buffer size cannot be changed after writing has started.");
    if (bufferSize < 1)
      throw FileException.withMessage("Bad buffer size (" + bufferSize + ")");

    _bufferSize = bufferSize;
    return this;
  }

  @Override public void writeBinary(byte[] value)
  {
    int length = value.length;
    ByteBuffer buf = getBuffer();
    int bufLength = buf.getLength();
    // Read after getBuffer, so a default size of 4096 has already been applied.
    int max = _bufferSize;

    for (int ix = 0; ix < length; ix++)
    {
      buf.add(value[ix]);
      ++bufLength;

      // Flushes exactly when the buffer fills. With size 4 and 10 bytes, it flushes after bytes 4
      // and 8, and 2 bytes stay buffered until flush or close.
      if (bufLength == max)
      {
        flushBuffer();
        bufLength = 0;
      }
    }
  }

  @Override public void writeByte(byte value)
  {
    initBuffer();
    ByteBuffer buf = getBuffer();
    buf.add(value);

    // Same threshold as writeBinary, so the buffer never holds more than _bufferSize bytes.
    if (buf.getLength() == _bufferSize)
      flushBuffer();
  }

  /**
   Write all binary data to the given file.

   @param fileName Name of the file to write.
   @param binary The binary data to write.

   @throws FileException If the file cannot be opened for writing.
  */
  public static void writeFile(String fileName, byte[] binary)
  {
    DataFileWriter target = DataFileWriter.open(fileName);
    target.writeBinary(binary);
    target.close();
  }

  private static DataFileWriter create(String fileName)
  {
    DataFileWriter x = new DataFileWriter();
    x.setFileName(fileName);
    return x;
  }

  private ByteBuffer _buffer;
  private int _bufferSize = 0;
  private OutputStream output;
}

package com.sap.xscript.data;

import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.Assert;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;

import java.io.InputStream;

public abstract class ByteStream extends StreamBase {
  public static ByteStream fromInput(InputStream input) {
    return new ByteStreamFromInput(input);
  }
  
  /**
   * Converts an {@link ByteStream} to an {@link InputStream}.
   * @param input a {@link ByteStream}
   * @return an {@link InputStream} reading from the given stream
   */
  public static InputStream toInput(ByteStream input) {
    return new InputFromByteStream(input);
  }
  
  /**
   * 20,000 bytes is the default read size for readBinary().
   */
  private static final int CHUNK_SIZE = 20_000;

  private boolean canUseInternalArray = false;
  /**
   * Provides an empty {@link ByteStream}.
   */
  public static final ByteStream empty = new EmptyByteStream();

  /**
   * Provides an empty {@link ByteStream} used to represent the absence of a stream.
   */
  public static final ByteStream none = new EmptyByteStream();

  /**
   * Allows {@link #readBinary(int)} to return the internal array of its buffer
   * when that array is filled exactly.
   */
  public void allowReadBinaryToReuseBufferInternalArray() {
    canUseInternalArray = true;
  }

  /**
   * Wraps this {@link ByteStream} into a ({@link CharStream} and returns the resulting {@link CharStream}.
   * @return a CharStream wrapping this ByteStream object
   */
  public CharStream asText() {
    // none maps to CharStream.none rather than being wrapped.
    if (this == ByteStream.none) return CharStream.none;
    return new CharStreamFromBytes(this).withType(getMediaType());
  }
  

  /**
   * Close the stream if needed.
   */
  @Override
  public void close() {
    // This drops the reused read buffer so the next readBinary allocates afresh.
    bufferForReadBinary = null;
  }

  /**
   * Copies the rest of this stream into the file, then closes both (as CharStream.copyToFile).
   */
  public void copyToFile(String file) {
    ByteStream target = com.sap.xscript.file.DataFileWriter.open(file);
    for (;;) {
      byte[] chunk = readBinary(CHUNK_SIZE);
      if (chunk == null) break;
      target.writeBinary(chunk);
    }
    close();
    target.close();
  }

  /**
   * Creates a new {@link ByteStream} from an array of bytes. Binary array must not be null.
   * @param data binary data
   * @return a {@link ByteStream} from the given bytes
   */
  public static ByteStream fromBinary(byte[] data) {
    return fromBinary(data, 0, Integer.MAX_VALUE);
  }

  /**
   * Creates a new {@link ByteStream} from an array of bytes and a start position (<b>inclusive</b>).
   * Binary array must not be null.
   * @param data binary data
   * @param start start position inclusive
   * @return a {@link ByteStream} from the given bytes
   */
  public static ByteStream fromBinary(byte[] data, int start) {
    return fromBinary(data, start, Integer.MAX_VALUE);
  }

  /**
   * Creates a new {@link ByteStream} from an array of bytes and a start position (inclusive) and a limit.
   * Binary array must not be null.
   * @param data binary data
   * @param start start position inclusive
   * @param length upper bound (exclusive) of the end position, clamped to the array length
   * @return a {@link ByteStream} from the given bytes
   */
  public static ByteStream fromBinary(byte[] data, int start, int length) {
    // The limits are clamped to the array. With 10 bytes, start 4 and length 8, bytes 4..7 are
    // read. A start of 12 gives an empty range at 10.
    int offset = IntMath.max(0, IntMath.min(start, data.length));
    int len = IntMath.max(0, IntMath.min(length, data.length) - offset);
    return new ByteStreamFromBinary(data, offset, offset + len);
  }


  /**
   * Returns the given stream as a {@link ByteStream}, wrapping it if it is a {@link CharStream}.
   * @param stream a byte or char stream
   * @return a {@link ByteStream}
   */
  public static ByteStream fromStream(StreamBase stream) {
    if (stream instanceof ByteStream) {
      return (ByteStream)stream;
    } else {
      CharStream textStream = Any_as_data_CharStream.cast(stream);
      return ByteStream.fromText(textStream);
    }
  }

  /**
   * Creates an {@link ByteStream} wrapping another stream of characters to be seen like a stream of {@link Byte} values.
   * If the text stream parameter is {@link CharStream#none} then this static method returns {@link #none}. The mime-type of the {@link CharStream} is kept for the resulting {@link ByteStream}.
   * @param stream stream of characters which are wrapped into a byte stream
   * @return new ByteStream or {@link #none}
   */
  public static ByteStream fromText(CharStream stream) {
    if (stream == CharStream.none) return ByteStream.none;
    return new ByteStreamFromChars(stream).withType(stream.getMediaType());
  }

  public boolean getCanUndo() {
    return false;
  }
  
  @Override
  public DataType getDataType() {
    return StreamDataType.BYTE_STREAM;
  }
  
  @Override
  public int getTypeCode() {
    return 52;
  }

  // buffer: first usage creates it, next usages clear and reuse it
  private ByteBuffer bufferForReadBinary;

  public byte[] readBinary() {
    return readBinary(CHUNK_SIZE);
  }

  /**
   * This returns null when no byte could be read, never an empty array. Fewer than length bytes
   * come back at end of stream.
   */
  public byte[] readBinary(int length) {
    Assert.isTrue(length > 0, "ByteStream.readBinary: length must be positive!");
    ByteBuffer buffer = bufferForReadBinary;
    boolean canUseInternalArray = this.canUseInternalArray; 
    // An exact-size buffer is made once, only when reuse is enabled and length is at most 100,000
    // (5 × CHUNK_SIZE).
    if (canUseInternalArray && buffer == null && length <= CHUNK_SIZE * 5) {
      buffer = new ByteBuffer(length);
      bufferForReadBinary = buffer;
    }
    if (buffer == null) {
      buffer = new ByteBuffer();
      bufferForReadBinary = buffer;
    } else {
      buffer.clear();
    }
    final ByteBuffer byteBuffer = NullableObject.getValue(buffer);
    for (int i = 0; i < length; i++) {
      int b = readByte();
      if (b == -1) break;
      byteBuffer.add((byte) b);
    }
    if (byteBuffer.getLength() == 0) return null;
    if (canUseInternalArray) {
      byte[] array = buffer.internalArray();
      if (array.length == buffer.getLength()) {
        // The returned array is the buffer's own, so the next readBinary call overwrites its
        // contents.
        return array; // special case if reuse of internalArray was enabled via allowReadBinaryToReuseBufferInternalArray()
      }
    }
    return byteBuffer.toBinary();
  }

  /**
   * Reads the rest of this stream, closes it and returns all the bytes read (an empty array at end
   * of stream), as CharStream.readAndClose does for text.
   */
  public byte[] readAndClose() {
    ByteBuffer result = new ByteBuffer();
    for (;;) {
      byte[] chunk = readBinary(CHUNK_SIZE);
      if (chunk == null) break;
      result.append(chunk);
    }
    close();
    return result.toBinary();
  }

  /**
   * Read a single byte from the stream returning the unsigned range 0..255
   * or -1 if the stream is at its end.
   * @return an unsigned byte from the stream or -1
   */
  public int readByte() {
    // Unless a subclass overrides this, a ByteStream is write-only for reading.
    throw DataStreamException.withMessage("Stream is write-only.");
  }

  public static ByteStream toBuffer(final ByteBuffer buffer) {
    return new ByteStreamToBuffer(buffer);
  }

  @Override
  public String toString() {
    return "{\"@type\":\"ByteStream\"}";
  }

  /**
   * Reverts a single byte.
   * @param b byte to be re-read
   */
  public void undoRead(byte b) {
    Ignore.valueOf_byte(b);
    throw DataStreamException.withMessage("Undo is not supported.");
  }
  
  /**
   * Set the mime-type for this {@link ByteStream}. The mime-type value passed will be simply stored within this
   * {@link ByteStream}.
   * @param type the mime-type
   * @return the same {@link ByteStream }
   */
  public ByteStream withType(String type) {
    setMediaType(type);
    return this;
  }

  /**
   * Get an version of the stream which supports undo for the read(). This method calls {@link #getCanUndo() getCanUndo} and
   * returns this stream as is if CanUndo property returns true. Otherwise it will wrap this stream and return a
   * new stream with Undo enabled.
   * @return a ByteStream with undo support
   */
  public ByteStream withUndo() {
    return getCanUndo() ? this : new ByteStreamWithUndo(this);
  }

  public void writeBinary(byte[] data) {
    int length = data.length;
    for (int i=0; i<length; i++) {
      writeByte(data[i]);
    }
  }

  /**
   * Write a single byte to the stream. The stream must be opened for write access.
   * @param b the unsigned byte to write
   */
  public void writeByte(byte b) {
    // Unless a subclass overrides this, writing is refused.
    Ignore.valueOf_byte(b);
    throw DataStreamException.withMessage("Stream is read-only.");
  }
}

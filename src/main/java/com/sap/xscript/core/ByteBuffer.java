package com.sap.xscript.core;

/// <summary>
/// Space-efficient buffer for <see langword="byte"/>
/// </summary>
public class ByteBuffer {
  private byte[] _buffer;
  private int _capacity;
  private int _length;
  
  /**
   * The array is wrapped, not copied: later writes through the buffer show up in the caller's
   * array.
   */
  public static ByteBuffer withArray(byte[] bytes) {
    return new ByteBuffer(bytes, bytes.length);
  }
  public static ByteBuffer withArray(byte[] bytes, int length) {
    return new ByteBuffer(bytes, length);
  }

  /// <summary>
  /// This constructor instantiates the ByteBuffer wrapping the given array
  /// (without copying it) as the elements to be managed by the buffer. It is the
  /// caller's responsibility to ensure that the count of elements
  /// is within the array!
  /// </summary>
  private ByteBuffer(byte[] bytes, int length) {
    _buffer = bytes;
    _capacity = bytes.length;
    _length = length;
  }

  /// <summary>
  /// Use only with caution and if you know what you are doing!!!
  /// </summary>
  public byte[] internalArray() {
    return _buffer;
  }
  
  public ByteBuffer() {
    this(16);
  }
  
  /// <summary>
  /// Creates a new instance of the byte buffer.
  /// </summary>
  public ByteBuffer(int capacity) {
    _buffer = new byte[capacity];
    _capacity = capacity;
    _length = 0;
  }
  
  /// <summary>
  /// Add a single item to the end of the buffer, resizing if needed.
  /// </summary>
  public final void add(byte value) {
    // When the capacity is full, setLength grows the array before the store below.
    int i = _length;
    if (i >= _capacity) {
      setLength(i + 1); // resize buffer immediately if needed:
    } else {
      _length = i + 1; // we have enough space in buffer!
    }
    _buffer[i] = value; // store the byte in the buffer
  }
  
  /// <summary>
  /// Append an array of <see langword="byte"/> to the buffer.
  /// </summary>
  public final void append(byte[] data) {
    // A null array appends the four bytes of the text "null", not nothing.
    if (data == null) { // null is coded as "null"
      add((byte)'n');
      add((byte)'u');
      add((byte)'l');
      add((byte)'l');
      return;
    }
    // else: we have stuff to append:
    int i = _length; // so this is the first position to write to (init index = length!)
    int n = data.length; // that's how many we append
    setLength(i + n); // increase the length by that much, it's also the new length
    // now copy the data directly, starting from index i in our array:
    System.arraycopy(data, 0, _buffer, i, n);
  }
  
  /// <summary>
  /// Throws an exception if index is out of bounds and helps with finding
  /// the places where we accessed an index of the buffer.
  /// </summary>
  private final void checkIndex(final int index) {
    if (index < 0 || index >= getLength()) {
      Assert.error("ByteBuffer: index out of bounds (index = " + index + ", length = " + getLength() + ")");
    }
  }
  
  /// <summary>
  /// Clears the buffer (directly sets the length to zero, no array manipulation happens).
  /// </summary>
  public final void clear() {
    _length = 0;
  }
  
  /// <summary>
  /// Retrieve the <see langword="byte"/> value at the given index in the buffer.
  /// </summary>
  public final byte get(int index) {
    checkIndex(index); // throws assertion in case of index out of range.
    return _buffer[index]; // return the byte at the given index.
  }
  
  /// <summary>
  /// Returns the current length of the buffer.
  /// </summary>
  public final int getLength() {
    return _length;
  }
  
  //! Return a range of data (<b>inclusive</b> start and <b>exclusive</b> end).
  /// <param name="start">first position to include</param>
  /// <param name="end">end position after the last element to include</param>
  /// <returns>a range of buffer elements starting <b>inclusive</b> at <code>start</code> and ending <b>exclusive</b> at end.</returns>
  public final byte[] getRange(int start, int end) {
    // An empty range returns the shared empty constant.
    if (start == end) return BinaryConstant.empty;
    return BinaryFunction.slice(_buffer, start, end);
  }

  //! Inserts one byte into the buffer at the given index.
  /// <param name="index">insert position</param>
  /// <param name="value">the <see langword="byte"/> to be inserted.</param>
  public final void insertAt(int index, byte value) {
    // index == n is allowed and appends. Any other index must already be within the stored
    // elements.
    int n = getLength();
    if (index != n) checkIndex(index); // for an insert at position n we need assert until the add at the end
    // Grows the length by one so the shifting loop below can set the last slot.
    add( (byte)0 );
    for (int i=n; i>index; i--) set(i, get(i-1));
    set(index, value);
  }
  
  //! Return TRUE if the buffer has a length of 0; same as <code>!isNotEmpty()</code>.
  public final boolean isEmpty() {
    return getLength() == 0;
  }
  
  //! return TRUE if the buffer has not a length of 0.
  public final boolean isNotEmpty() {
    return getLength() != 0;
  }
  
  /// <summary>
  /// Reverses the order of items in the list.
  /// </summary>
  public final void reverse() {
    // With n = 5, m = 2: 0 swaps with 4 and 1 with 3, and the middle element stays put.
    int n = getLength();
    int m = n / 2;
    for (int i=0; i<m; i++) {
      int k = n-i-1;
      byte t = get(i);
      set( i, get(k) );
      set( k, t );
    }
  }
  
  /// <summary>
  /// Set the <see langword="byte"/> at the given position to the value given.
  /// Throws an exception if <code>index</code> is beyond the end of the list.
  /// </summary>
  public final void set(int index, byte value) {
    checkIndex(index); // update only permitted within the elements stored.
    _buffer[index] = value; // store the byte at the given index of the internal binary buffer.
  }
 
  /// <summary>
  /// Resizes the buffer to the given length.
  /// </summary>
  public final void setLength(int value) {
    // value == capacity also triggers a resize. With capacity 16, setLength(17) allocates 34
    // bytes. Shrinking keeps the old bytes beyond the new length.
    if (value >= _capacity) { // do we have to resize the internal array:
      int n = value * 2; // resize the array to twice the length
      byte[] newBuffer = new byte[n];
      System.arraycopy(_buffer, 0, newBuffer, 0, _length);
      _buffer = newBuffer;
      _capacity = n;
    }
    _length = value;
  }
  
  /// <summary>
  /// Copies the elements of the provided <see langword="byte[]"/>
  /// array to the internal buffer overwriting existing elements.
  /// The buffer is not resized; an out of range index raises an assertion error.
  /// <para>Internal precondition: <code>index</code> is not out of range!</para>
  /// </summary>
  /// <param name="index">the index of the element from where the elements of the array are set (overwritten)</param>
  /// <param name="value">the array of elements to be copied to the internal buffer starting at the given index</param>
  public final void setRange(int index, byte[] value) {
    int m = getLength();
    int n = value.length;
    // The bounds are only checked when the range might reach past the stored elements.
    if (index < 0 || index + n >= m) {
      checkIndex(index); // first index
      checkIndex(index + n - 1); // last index
    }
    byte[] buf = _buffer;
    System.arraycopy(value, 0, buf, index, n);
  }
  
  /// <summary>
  /// Convert the contents of this buffer to a <see langword="byte[]"/>
  /// with exactly the right amount of elements in it.
  /// </summary>
  public final byte[] toBinary() {
    return getRange(0, _length);
  }
}

package com.sap.xscript.core;

/**
 * Growable byte array. my_offset is the logical length and my_capacity the allocated size. Bytes
 * past the length stay in the array until overwritten.
 */
public class ByteBuffer {

    /**
     * Wraps the given array directly without copying it. The length starts at 0, and writes go
     * into the caller's array until the buffer grows.
     */
    public static ByteBuffer withArray(byte[] bytes) {
        return new ByteBuffer(bytes);
    }

    private ByteBuffer(byte[] bytes) {
        my_buffer = bytes;
        my_capacity = bytes.length;
        my_offset = 0;
    }

    /**
     * @internal
     **/
    public byte[] internalArray() {
        return my_buffer;
    }

    public ByteBuffer() {
        this(16);
    }

    public ByteBuffer(int capacity) {
        my_buffer = new byte[capacity];
        my_capacity = capacity;
        my_offset = 0;
    }

    /**
     Append the specified byte to this buffer. The buffer will automatically grow to accomodate the specified byte.
     **/
    public void add(byte value) {
        int offset = my_offset;
        // When full, setLength both grows the array and advances the length, so this branch only
        // stores the byte. For example, capacity 16 and offset 16 call setLength(17), which
        // allocates 34.
        if (offset >= my_capacity) {
            setLength(offset + 1);
            my_buffer[offset] = value;
        } else {
            my_buffer[offset] = value;
            my_offset = offset + 1;
        }
    }

    /**
     Append the bytes of 'value' to this buffer. The buffer will automatically grow to accomodate the entire byte array.
     **/
    public void append(byte[] value) {
        // A null array appends the four ASCII bytes of "null", the same as CharBuffer.append does
        // for a null string.
        if (value == null) {
            add((byte) 'n');
            add((byte) 'u');
            add((byte) 'l');
            add((byte) 'l');
            return;
        }
        final int offset = my_offset;
        final int length = value.length;
        // Grows before the copy so the loop below can write past the old length.
        setLength(offset + length);
        byte[] buf = my_buffer;
        for (int j = 0; j < length; j++) {
            buf[offset + j] = value[j];
        }
    }

    /**
     Clear the buffer. This method does not change the buffer's capacity.
     **/
    public void clear() {
        // Only the length resets. Capacity is kept and old bytes remain in the array.
        my_offset = 0;
    }

    /**
     Get the byte at the specified offset.
     **/
    public byte get(int index) {
        return my_buffer[index];
    }

    /**
     This is an internal method that returns the byte array that this byte buffer is using internally. This method is
     provided for efficiency and should not normally be used because it gives away the buffer's internal state.
     **/
    public byte[] getArray() {
        return my_buffer;
    }

    /**
     Read a big-endian 16-bit integer at the specified offset.
     **/
    public short getInt16BE(int index) {
        // Masking after the shift removes sign extension: byte 0xFF gives 0xFF00, not -256.
        final int b1 = get(index) << 8 & 0xff00;
        final int b0 = get(index + 1) & 0xff;
        // The cast to short makes the result signed, so bytes FF FE read as -2.
        final short result = (short) (b1 | b0);
        return result;
    }

    /**
     Read a little-endian 16-bit integer at the specified offset.
     **/
    public short getInt16LE(int index) {
        final int b1 = get(index + 1) << 8 & 0xff00;
        final int b0 = get(index) & 0xff;
        final short result = (short) (b1 | b0);
        return result;
    }

    /**
     Read a big-endian 32-bit integer at the specified offset.
     **/
    public int getInt32BE(int index) {
        // Each byte is masked into its own 8-bit lane so a negative byte's sign extension cannot
        // set higher bits.
        final int b3 = get(index) << 24 & 0xff000000;
        final int b2 = get(index + 1) << 16 & 0xff0000;
        final int b1 = get(index + 2) << 8 & 0xff00;
        final int b0 = get(index + 3) & 0xff;
        return b3 | b2 | b1 | b0;
    }

    /**
     Read a little-endian 32-bit integer at the specified offset.
     **/
    public int getInt32LE(int index) {
        final int b3 = get(index + 3) << 24 & 0xff000000;
        final int b2 = get(index + 2) << 16 & 0xff0000;
        final int b1 = get(index + 1) << 8 & 0xff00;
        final int b0 = get(index) & 0xff;
        return b3 | b2 | b1 | b0;
    }

    /**
     Retrieve the length of this byte buffer.
     **/
    public int getLength() {
        return my_offset;
    }

    /**
     Retrieve a byte array that represents a subset of this byte buffer, beginning from 'start' up to, but not
     including, 'end'.
     **/
    public byte[] getRange(int start,
            int end) {
        // Equal bounds return the shared empty constant without slicing.
        if (start == end) {
            return BinaryConstant.empty;
        }
        // Callers keep end within getLength(). Past that point the backing array holds leftover
        // bytes.
        return BinaryFunction.slice(my_buffer, start, end);
    }

    /**
     Reverse the order of the bytes in this buffer
     **/
    public void reverse() {
        final int n = getLength();
        // Swaps pairs from both ends, and the middle byte of an odd length stays in place. For n=5
        // it swaps (0,4) and (1,3).
        final int m = n / 2;

        for (int i = 0; i < m; i++) {
            final int k = n - i - 1;
            byte t = get(i);
            set(i, get(k));
            set(k, t);
        }
    }

    /**
     Assign 'value' to the byte at 'index'.
     **/
    public void set(int index,
            byte value) {
        my_buffer[index] = value;
    }

    /**
     Write a big-endian 16-bit integer at the specified offset.
     **/
    public void setInt16BE(int index,
            short value) {
        set(index, (byte) (value >>> 8 & 0xff));
        set(index + 1, (byte) (value & 0xff));
    }

    /**
     Write a little-endian 16-bit integer at the specified offset.
     **/
    public void setInt16LE(int index,
            short value) {
        set(index + 1, (byte) (value >>> 8 & 0xff));
        set(index, (byte) (value & 0xff));
    }

    /**
     Write a big-endian 32-bit integer at the specified offset.
     **/
    public void setInt32BE(int index,
            int value) {
        set(index, (byte) (value >>> 24 & 0xff));
        set(index + 1, (byte) (value >>> 16 & 0xff));
        set(index + 2, (byte) (value >>> 8 & 0xff));
        set(index + 3, (byte) (value & 0xff));
    }

    /**
     Write a little-endian 32-bit integer at the specified offset.
     **/
    public void setInt32LE(int index,
            int value) {
        set(index + 3, (byte) (value >>> 24 & 0xff));
        set(index + 2, (byte) (value >>> 16 & 0xff));
        set(index + 1, (byte) (value >>> 8 & 0xff));
        set(index, (byte) (value & 0xff));
    }

    /**
     Set the length of this byte buffer. Note that the ByteBuffer will grow automatically if 'length' is larger than
     the length of the current buffer. If the length is less then the current size, then the buffer is truncated.
     **/
    public void setLength(int value) {
        if (value >= my_capacity) {
            // Allocates twice the requested length. Reaching capacity exactly also grows:
            // setLength(16) on capacity 16 allocates 32.
            final int newCapacity = value * 2;
            byte[] newBuffer = new byte[newCapacity];
            // Copies only the current length. Bytes between the old length and the old capacity
            // are not carried over.
            System.arraycopy(my_buffer, 0, newBuffer, 0, my_offset);
            my_buffer = newBuffer;
            my_capacity = newCapacity;
        }
        // Shrinking only lowers the length. The array is never reallocated smaller.
        my_offset = value;
    }

    /**
     Copy the specified 'value' into this buffer starting at 'index'. If the range encompasses bytes that are beyond the
     end of the buffer, the length will automatically be extended to accomodate the data.
     **/
    public void setRange(int index,
            byte[] value) {
        final int oldLength = getLength();
        // The length only grows. With length 10, writing 4 bytes at index 8 extends it to 12, and
        // writing them at index 2 leaves it at 10.
        final int newLength = IntMath.max(oldLength, index + value.length);
        if (newLength > oldLength) {
            setLength(newLength);
        }
        byte[] buf = my_buffer;
        final int n = value.length;
        for (int i = 0; i < n; i++) {
            buf[index + i] = value[i];
        }
    }

    /**
     * @internal
     **/
    public byte[] toBinary() {
        // Covers only the first getLength() bytes, not the whole backing array.
        return getRange(0, my_offset);
    }

    private byte[] my_buffer;

    private int my_capacity;

    private int my_offset;
}

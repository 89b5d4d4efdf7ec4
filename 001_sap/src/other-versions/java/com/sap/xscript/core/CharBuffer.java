/*
 * Growable char array that assembles strings: add, append and setRange all grow the array through
 * setLength, which doubles the backing array once the requested length reaches capacity, while
 * my_offset holds the logical length that getRange and toString read up to. The static append2 to
 * append9 helpers presize a buffer from the summed argument lengths, append each argument in order
 * and return the joined String. The buffer uses no locking.
 */
package com.sap.xscript.core;

//#################### CharBuffer ####################
public class CharBuffer {

    /**
     * Wraps the given array as storage without copying it and starts at length 0, so appends
     * overwrite the caller's array from index 0 until growth swaps in a new array.
     */
    public static CharBuffer withArray(char[] chars) {
        return new CharBuffer(chars);
    }

    private CharBuffer(char[] chars) {
        my_buffer = chars;
        my_capacity = chars.length;
        my_offset = 0;
    }

    /**
     * The default starting capacity is 16 chars.
     */
    public CharBuffer() {
        this(16);
    }

    public CharBuffer(int capacity) {
        my_buffer = new char[capacity];
        my_capacity = capacity;
        my_offset = 0;
    }

    /**
     * The fast path writes into spare capacity. When the buffer is full, setLength(offset + 1)
     * reallocates and also advances my_offset, so only the fast branch increments it. Example:
     * with capacity 16 and length 16, setLength(17) grows capacity to 34 and sets length 17, and
     * the char lands at index 16.
     */
    public void add(char value) {
        int offset = my_offset;
        if (offset >= my_capacity) {
            setLength(offset + 1);
            my_buffer[offset] = value;
        } else {
            my_buffer[offset] = value;
            my_offset = offset + 1;
        }
    }

    public void append(String value) {
        // A null string is written as the four characters "null".
        if (value == null) {
            append("null");
            return;
        }
        final int offset = my_offset;
        final int length = value.length();
        // The length is extended first so the array is large enough, then chars are copied one by
        // one from the old end. Example: at length 3, appending "abcd" sets length 7 and fills
        // indices 3 to 6.
        setLength(offset + length);
        char[] buf = my_buffer;
        for (int j = 0; j < length; j++) {
            buf[offset + j] = value.charAt(j);
        }
    }

    /**
     * The argument lengths, as reported by NullableString.lengthWithDefault with default 0, are
     * summed so the buffer starts at the final size. Because setLength grows as soon as the
     * requested length reaches capacity, filling the presized buffer exactly still doubles it
     * once. A null argument writes "null" and grows the buffer as needed.
     */
    public static String append2(String first,
            String second) {
        int n = NullableString.lengthWithDefault(first, 0);
        n += NullableString.lengthWithDefault(second, 0);
        CharBuffer buf = new CharBuffer(n);
        buf.append(first);
        buf.append(second);
        return buf.toString();
    }

    /**
     * Same pattern as append2 with three arguments. append4 to append9 repeat it for more
     * arguments, always joining in argument order.
     */
    public static String append3(String first,
            String second,
            String third) {
        int n = NullableString.lengthWithDefault(first, 0);
        n += NullableString.lengthWithDefault(second, 0);
        n += NullableString.lengthWithDefault(third, 0);
        CharBuffer buf = new CharBuffer(n);
        buf.append(first);
        buf.append(second);
        buf.append(third);
        return buf.toString();
    }

    public static String append4(String first,
            String second,
            String third,
            String fourth) {
        int n = NullableString.lengthWithDefault(first, 0);
        n += NullableString.lengthWithDefault(second, 0);
        n += NullableString.lengthWithDefault(third, 0);
        n += NullableString.lengthWithDefault(fourth, 0);
        CharBuffer buf = new CharBuffer(n);
        buf.append(first);
        buf.append(second);
        buf.append(third);
        buf.append(fourth);
        return buf.toString();
    }

    public static String append5(String first,
            String second,
            String third,
            String fourth,
            String fifth) {
        int n = NullableString.lengthWithDefault(first, 0);
        n += NullableString.lengthWithDefault(second, 0);
        n += NullableString.lengthWithDefault(third, 0);
        n += NullableString.lengthWithDefault(fourth, 0);
        n += NullableString.lengthWithDefault(fifth, 0);
        CharBuffer buf = new CharBuffer(n);
        buf.append(first);
        buf.append(second);
        buf.append(third);
        buf.append(fourth);
        buf.append(fifth);
        return buf.toString();
    }

    public static String append6(String first,
            String second,
            String third,
            String fourth,
            String fifth,
            String sixth) {
        int n = NullableString.lengthWithDefault(first, 0);
        n += NullableString.lengthWithDefault(second, 0);
        n += NullableString.lengthWithDefault(third, 0);
        n += NullableString.lengthWithDefault(fourth, 0);
        n += NullableString.lengthWithDefault(fifth, 0);
        n += NullableString.lengthWithDefault(sixth, 0);
        CharBuffer buf = new CharBuffer(n);
        buf.append(first);
        buf.append(second);
        buf.append(third);
        buf.append(fourth);
        buf.append(fifth);
        buf.append(sixth);
        return buf.toString();
    }

    public static String append7(String first,
            String second,
            String third,
            String fourth,
            String fifth,
            String sixth,
            String seventh) {
        int n = NullableString.lengthWithDefault(first, 0);
        n += NullableString.lengthWithDefault(second, 0);
        n += NullableString.lengthWithDefault(third, 0);
        n += NullableString.lengthWithDefault(fourth, 0);
        n += NullableString.lengthWithDefault(fifth, 0);
        n += NullableString.lengthWithDefault(sixth, 0);
        n += NullableString.lengthWithDefault(seventh, 0);
        CharBuffer buf = new CharBuffer(n);
        buf.append(first);
        buf.append(second);
        buf.append(third);
        buf.append(fourth);
        buf.append(fifth);
        buf.append(sixth);
        buf.append(seventh);
        return buf.toString();
    }

    public static String append8(String first,
            String second,
            String third,
            String fourth,
            String fifth,
            String sixth,
            String seventh,
            String eighth) {
        int n = NullableString.lengthWithDefault(first, 0);
        n += NullableString.lengthWithDefault(second, 0);
        n += NullableString.lengthWithDefault(third, 0);
        n += NullableString.lengthWithDefault(fourth, 0);
        n += NullableString.lengthWithDefault(fifth, 0);
        n += NullableString.lengthWithDefault(sixth, 0);
        n += NullableString.lengthWithDefault(seventh, 0);
        n += NullableString.lengthWithDefault(eighth, 0);
        CharBuffer buf = new CharBuffer(n);
        buf.append(first);
        buf.append(second);
        buf.append(third);
        buf.append(fourth);
        buf.append(fifth);
        buf.append(sixth);
        buf.append(seventh);
        buf.append(eighth);
        return buf.toString();
    }

    public static String append9(String first,
            String second,
            String third,
            String fourth,
            String fifth,
            String sixth,
            String seventh,
            String eighth,
            String ninth) {
        int n = NullableString.lengthWithDefault(first, 0);
        n += NullableString.lengthWithDefault(second, 0);
        n += NullableString.lengthWithDefault(third, 0);
        n += NullableString.lengthWithDefault(fourth, 0);
        n += NullableString.lengthWithDefault(fifth, 0);
        n += NullableString.lengthWithDefault(sixth, 0);
        n += NullableString.lengthWithDefault(seventh, 0);
        n += NullableString.lengthWithDefault(eighth, 0);
        n += NullableString.lengthWithDefault(ninth, 0);
        CharBuffer buf = new CharBuffer(n);
        buf.append(first);
        buf.append(second);
        buf.append(third);
        buf.append(fourth);
        buf.append(fifth);
        buf.append(sixth);
        buf.append(seventh);
        buf.append(eighth);
        buf.append(ninth);
        return buf.toString();
    }

    /**
     * Only the length is reset. Capacity and the old chars stay, and later writes overwrite them.
     */
    public void clear() {
        my_offset = 0;
    }

    public char get(int index) {
        return my_buffer[index];
    }

    public int getLength() {
        return my_offset;
    }

    /**
     * start and end are not checked against getLength; only the array bounds apply, so callers
     * keep end <= getLength(). An empty range returns "" without allocating.
     */
    public String getRange(int start,
            int end) {
        if (start == end) {
            return "";
        }
        // Determine if the String is a single-char buffer
        if (start + 1 == end) {
            char c = my_buffer[start];
            // and, if so, use the cached string for chars up to 0xFF
            if (c <= '\u00ff') {
                // The cache is indexed by the char code, so 'A' reads entry 65. Chars above 0xFF
                // fall through to a new String.
                return StringCache.CHAR_VALUES[c];
            }
        }
        return new String(my_buffer,
            start,
            end - start);
    }

    /**
     * Swaps position i with n - 1 - i for the first n / 2 positions. With length 5, m is 2, so 0
     * swaps with 4 and 1 with 3, and the middle char stays.
     */
    public void reverse() {
        final int n = getLength();
        final int m = n / 2;

        for (int i = 0; i < m; i++) {
            final int k = n - i - 1;
            char t = get(i);
            set(i, get(k));
            set(k, t);
        }
    }

    public void set(int index,
            char value) {
        my_buffer[index] = value;
    }

    public void setLength(int value) {
        if (value >= my_capacity) {
            final int newCapacity = value * 2;
            char[] newBuffer = new char[newCapacity];
            System.arraycopy(my_buffer, 0, newBuffer, 0, my_offset);
            my_buffer = newBuffer;
            my_capacity = newCapacity;
        }
        my_offset = value;
    }

    /**
     * Writes value starting at index and extends the length only when index + value.length()
     * passes the current end, so an overwrite inside the buffer keeps its length. Example: at
     * length 5, setRange(3, "xyz") sets length 6. An index past the end leaves a gap filled as
     * setLength describes.
     */
    public void setRange(int index,
            String value) {
        final int oldLength = getLength();
        final int newLength = IntMath.max(oldLength, index + value.length());
        if (newLength > oldLength) {
            setLength(newLength);
        }
        char[] buf = my_buffer;
        final int n = value.length();
        for (int i = 0; i < n; i++) {
            buf[index + i] = value.charAt(i);
        }
    }

    @Override
    public String toString() {
        return getRange(0, my_offset);
    }

    private char[] my_buffer;

    /**
     * Always equals my_buffer.length: both constructors set the two together, and every
     * reallocation in setLength updates both.
     */
    private int my_capacity;

    /**
     * The logical length, counting chars in use from index 0. It can be below my_capacity, and get
     * and set do not check it.
     */
    private int my_offset;
}

/*
 * A growable char array with a logical length, used to build strings. add, append, insertAt and
 * setLength grow the array through setLength, which allocates twice the requested size. get and
 * set check indexes against the length, while getRange and toString read the array directly. The
 * static join helpers presize a buffer from their parts, append each part and return the string.
 * withArray wraps a caller's array, so writes show up in that array until a growth replaces it.
 */
package com.sap.xscript.core;

public class CharBuffer {

    // --------------
    // -- Creation --
    // --------------

    /**
     * Create a CharBuffer backed by the given char array. The whole array is
     * taken as content, and the buffer keeps referencing the array passed as
     * argument.
     */
    public static CharBuffer withArray(char[] array) {
        return new CharBuffer(array, array.length);
    }

    /**
     * Create a CharBuffer backed by the given char array with a length of
     * length. The buffer keeps referencing the array passed as argument.
     */
    public static CharBuffer withArray(char[] array, int length) {
        return new CharBuffer(array, length);
    }

    /**
     * Capacity is taken from the array; length is stored as given and not checked against it.
     */
    private CharBuffer(char[] array, int length) {
        this._buffer = array;
        this._capacity = array.length;
        this._length = length;
    }

    // ------------------
    // -- Internal API --
    // ------------------

    public char[] internalArray() {
        // The live backing array; entries at or past getLength() are not content, and setLength
        // replaces the array when it grows past capacity.
        return _buffer;
    }

    /**
     * The constructors and setLength keep _capacity equal to _buffer.length; _length counts the
     * chars in use.
     */
    private char[] _buffer;
    private int _capacity;
    private int _length;

    public CharBuffer() {
        // Default capacity of 16 chars.
        this(16);
    }

    public CharBuffer(int capacity) {
        _buffer = new char[capacity];
        _capacity = capacity;
        _length = 0;
    }

    public final void add(char value) {
        // Only grow the array when the capacity is exhausted.
        int index = _length;
        // When full, setLength(index + 1) reallocates; length and capacity 16 give a new capacity
        // of 34.
        if (index >= _capacity) {
            setLength(index + 1);
        } else {
            _length = index + 1;
        }
        _buffer[index] = value;
    }

    public final void append(String text) {
        if (text == null) {
            // A null text appends the four chars "null".
            append("null");
            return;
        }
        int index = _length;
        int count = text.length();
        setLength(index + count);
        // Read only after setLength, because growth may have replaced _buffer.
        char[] textArray = _buffer;
        for (int i = 0; i < count; i++) {
            textArray[index + i] = text.charAt(i);
        }
    }

    private final void checkIndex(int index) {
        // Valid indexes are 0 to getLength() - 1; anything else goes to Assert.error with the
        // index and length in the message.
        if ((index < 0) || (index >= getLength())) {
            Assert.error(
                    "CharBuffer: index out of bounds (index = "
                            + Integer.toString(index) + ", length = "
                            + Integer.toString(getLength()) + ")");
        }
    }

    public final void clear() {
        // Only the length resets; the array and its capacity are kept for reuse, and the old chars
        // stay beyond the length.
        _length = 0;
    }

    public final char get(int index) {
        checkIndex(index);
        return _buffer[index];
    }

    public final int getLength() {
        return _length;
    }

    public final String getRange(int startIndex, int endIndex) {
        // Indexes are not checked against the length. A single char up to 255 comes from
        // StringCache.CHAR_VALUES instead of a new String; other ranges copy endIndex - startIndex
        // chars.
        if (startIndex == endIndex) {
            return "";
        }
        if (startIndex + 1 == endIndex) {
            char character = _buffer[startIndex];
            if (character <= 255) {
                return StringCache.CHAR_VALUES[character];
            }
        }
        return new String(_buffer, startIndex, endIndex - startIndex);
    }

    /**
     * index may equal the length, which appends. add grows by one, the loop shifts chars right
     * from the end down to index, then value is written: "ac" with insertAt(1, 'b') becomes
     * "ac\0", then "acc", then "abc".
     */
    public final void insertAt(int index, char value) {
        int count = getLength();
        if (index != count) {
            checkIndex(index);
        }
        add((char) 0);
        for (int i = count; i > index; i--) {
            set(i, get(i - 1));
        }
        set(index, value);
    }

    public final boolean isEmpty() {
        return (getLength() == 0);
    }

    public final boolean isNotEmpty() {
        return (getLength() != 0);
    }

    public static final String join2(String string1, String string2) {
        int size = 0;
        // Each part counts as lengthWithDefault with 4 as the default, the length of the "null"
        // text that append writes for a null part, so join2("ab", null) gives "abnull".
        size += NullableString.lengthWithDefault(string1, 4);
        size += NullableString.lengthWithDefault(string2, 4);
        CharBuffer buf = new CharBuffer(size);
        buf.append(string1);
        buf.append(string2);
        return buf.toString();
    }

    public static final String join3(String string1, String string2,
            String string3) {
        // Same presize-then-append scheme as join2, here with three parts; join4 to join9 repeat
        // it with more parts.
        int size = 0;
        size += NullableString.lengthWithDefault(string1, 4);
        size += NullableString.lengthWithDefault(string2, 4);
        size += NullableString.lengthWithDefault(string3, 4);
        CharBuffer buf = new CharBuffer(size);
        buf.append(string1);
        buf.append(string2);
        buf.append(string3);
        return buf.toString();
    }

    public static final String join4(String string1, String string2,
            String string3, String string4) {
        int size = 0;
        size += NullableString.lengthWithDefault(string1, 4);
        size += NullableString.lengthWithDefault(string2, 4);
        size += NullableString.lengthWithDefault(string3, 4);
        size += NullableString.lengthWithDefault(string4, 4);
        CharBuffer buf = new CharBuffer(size);
        buf.append(string1);
        buf.append(string2);
        buf.append(string3);
        buf.append(string4);
        return buf.toString();
    }

    public static final String join5(String string1, String string2,
            String string3, String string4, String string5) {
        int size = 0;
        size += NullableString.lengthWithDefault(string1, 4);
        size += NullableString.lengthWithDefault(string2, 4);
        size += NullableString.lengthWithDefault(string3, 4);
        size += NullableString.lengthWithDefault(string4, 4);
        size += NullableString.lengthWithDefault(string5, 4);
        CharBuffer buf = new CharBuffer(size);
        buf.append(string1);
        buf.append(string2);
        buf.append(string3);
        buf.append(string4);
        buf.append(string5);
        return buf.toString();
    }

    public static final String join6(String string1, String string2,
            String string3, String string4, String string5, String string6) {
        int size = 0;
        size += NullableString.lengthWithDefault(string1, 4);
        size += NullableString.lengthWithDefault(string2, 4);
        size += NullableString.lengthWithDefault(string3, 4);
        size += NullableString.lengthWithDefault(string4, 4);
        size += NullableString.lengthWithDefault(string5, 4);
        size += NullableString.lengthWithDefault(string6, 4);
        CharBuffer buf = new CharBuffer(size);
        buf.append(string1);
        buf.append(string2);
        buf.append(string3);
        buf.append(string4);
        buf.append(string5);
        buf.append(string6);
        return buf.toString();
    }

    public static final String join7(String string1, String string2,
            String string3, String string4, String string5, String string6,
            String string7) {
        int size = 0;
        size += NullableString.lengthWithDefault(string1, 4);
        size += NullableString.lengthWithDefault(string2, 4);
        size += NullableString.lengthWithDefault(string3, 4);
        size += NullableString.lengthWithDefault(string4, 4);
        size += NullableString.lengthWithDefault(string5, 4);
        size += NullableString.lengthWithDefault(string6, 4);
        size += NullableString.lengthWithDefault(string7, 4);
        CharBuffer buf = new CharBuffer(size);
        buf.append(string1);
        buf.append(string2);
        buf.append(string3);
        buf.append(string4);
        buf.append(string5);
        buf.append(string6);
        buf.append(string7);
        return buf.toString();
    }

    public static final String join8(String string1, String string2,
            String string3, String string4, String string5, String string6,
            String string7, String string8) {
        int size = 0;
        size += NullableString.lengthWithDefault(string1, 4);
        size += NullableString.lengthWithDefault(string2, 4);
        size += NullableString.lengthWithDefault(string3, 4);
        size += NullableString.lengthWithDefault(string4, 4);
        size += NullableString.lengthWithDefault(string5, 4);
        size += NullableString.lengthWithDefault(string6, 4);
        size += NullableString.lengthWithDefault(string7, 4);
        size += NullableString.lengthWithDefault(string8, 4);
        CharBuffer buf = new CharBuffer(size);
        buf.append(string1);
        buf.append(string2);
        buf.append(string3);
        buf.append(string4);
        buf.append(string5);
        buf.append(string6);
        buf.append(string7);
        buf.append(string8);
        return buf.toString();
    }

    public static final String join9(String string1, String string2,
            String string3, String string4, String string5, String string6,
            String string7, String string8, String string9) {
        // Largest fixed count of parts; longer joins nest calls, as CharLiteral.swiftCode nests
        // join2 inside join4.
        int size = 0;
        size += NullableString.lengthWithDefault(string1, 4);
        size += NullableString.lengthWithDefault(string2, 4);
        size += NullableString.lengthWithDefault(string3, 4);
        size += NullableString.lengthWithDefault(string4, 4);
        size += NullableString.lengthWithDefault(string5, 4);
        size += NullableString.lengthWithDefault(string6, 4);
        size += NullableString.lengthWithDefault(string7, 4);
        size += NullableString.lengthWithDefault(string8, 4);
        size += NullableString.lengthWithDefault(string9, 4);
        CharBuffer buf = new CharBuffer(size);
        buf.append(string1);
        buf.append(string2);
        buf.append(string3);
        buf.append(string4);
        buf.append(string5);
        buf.append(string6);
        buf.append(string7);
        buf.append(string8);
        buf.append(string9);
        return buf.toString();
    }

    public final void reverse() {
        // Swaps each char in the first half with its mirror at count - i - 1, so "abc" swaps
        // positions 0 and 2 to give "cba"; a middle char, an empty buffer or a single char stays
        // as it is.
        int count = getLength();
        int half = count / 2;
        for (int i = 0; i < half; i++) {
            int j = count - i - 1;
            char temp = get(i);
            set(i, get(j));
            set(j, temp);
        }
    }

    public final void set(int index, char value) {
        // Only positions inside the current length can be written; add or setLength extends the
        // buffer.
        checkIndex(index);
        _buffer[index] = value;
    }

    public final void setLength(int elements) {
        // Reaching or passing capacity allocates twice the requested length and copies the first
        // _length chars, so capacity 16 with setLength(20) becomes 40. Otherwise only _length
        // moves, and newly exposed positions hold whatever the array already held.
        if (elements >= _capacity) {
            // grow to twice the requested size to reduce reallocations
            int capacity = elements * 2;
            char[] newBuffer = new char[capacity];
            System.arraycopy(_buffer, 0, newBuffer, 0, _length);
            _buffer = newBuffer;
            _capacity = capacity;
        }
        _length = elements;
    }

    public final void setRange(int startIndex, String text) {
        int length = getLength();
        int count = text.length();
        // Writes in place and never changes the length; the first and last target positions go
        // through checkIndex only when startIndex is negative or startIndex + count reaches the
        // length.
        if ((startIndex < 0) || ((startIndex + count) >= length)) {
            checkIndex(startIndex);
            checkIndex(startIndex + count - 1);
        }
        char[] textArray = _buffer;
        for (int i = 0; i < count; i++) {
            textArray[startIndex + i] = text.charAt(i);
        }
    }

    @Override
    public final String toString() {
        // Goes through getRange, so an empty buffer yields "" and one char up to 255 yields the
        // cached string.
        return getRange(0, _length);
    }

}

package com.sap.xscript.compiler;

import java.io.InputStream;

/**
 * Read from or write to a character stream.
 * 
 */
abstract class CharStream extends StreamBase {

    // --------------
    // -- Creation --
    // --------------

    /**
     * Create a CharStream that decodes the given InputStream as UTF-8.
     */
    public static CharStream fromInput(InputStream inputStream) {
        return new CharStreamFromInput(inputStream);
    }

    public static final CharStream empty = new EmptyCharStream();

    public static final CharStream none = new EmptyCharStream();

    /**
     * A CharStream is returned as it is. Any other stream is cast to a ByteStream and read as text
     * through asText.
     */
    public static CharStream fromStream(StreamBase s) {
        if (s instanceof CharStream) {
            return (CharStream) s;
        }
        return Any_as_compiler_ByteStream.cast(s).asText();
    }

    /**
     * Create a CharacterStream from a string without copying the string.
     */
    public static CharStream fromString(String text) {
        return fromString(text, 0, Integer.MAX_VALUE);
    }

    /**
     * Create a CharacterStream from a string without copying the string.
     */
    public static CharStream fromString(String text, int offset) {
        return fromString(text, offset, Integer.MAX_VALUE);
    }

    /**
     * Create a CharacterStream from a string without copying the string.
     */
    public static CharStream fromString(String text, int offset, int length) {
        // Both values are clamped into the text. At most length chars are read from offset, and
        // the end is passed on as an end position, not a count. For example, ("hello", 1, 3)
        // reads "ell".
        int var_offset = IntMath.max(0, IntMath.min(offset, text.length()));
        int var_length = IntMath.max(0, IntMath.min(length, text.length() - var_offset));

        return new CharStreamFromString(text, var_offset, var_offset + var_length);
    }

    /* Indicates whether the stream supports the "undo" operation. */
    public boolean getCanUndo() {
        return false;
    }

    /* Returns the data type of this object. */
    @Override
    public DataType getDataType() {
        return StreamDataType.CHAR_STREAM;
    }

    @Override
    public int getTypeCode() {
        return 0x35;
    }

    /*
     * Returns the next character, or -1 at the end of the stream. Readable
     * subclasses override this method.
     */
    public int readChar() {
        throw DataStreamException.withMessage("Stream is write-only.");
    }

    /**
     * Reads a single line terminated by \n; \r characters are skipped. Returns
     * null if the stream is at the end of the input already.
     */
    public String readLine() {
        // Only \n ends a line, and \r is dropped wherever it appears. A final line without \n is
        // still returned, and a trailing \n produces no extra empty line. For example, "a\r\nb"
        // yields "a", then "b", then null.
        CharBuffer line = new CharBuffer();
        while (true) {
            int c = readChar();
            if (c < 0x20) {
                if (c == -1) {
                    if (line.getLength() == 0) {
                        return null;
                    }
                    return line.toString();
                } else if (c == 0x0a) {
                    return line.toString();
                } else if (c == 0x0d) {
                    continue;
                }
                // Other control characters below 0x20, such as tab, are kept in the line.
                line.add((char) (c & 0xFFFF));
            } else {
                line.add((char) (c & 0xFFFF));
            }
        }
    }

    /*
     * Reads up to CHUNK_SIZE characters from the stream. Returns null if the
     * stream contains no more characters to read.
     */
    public String readString() {
        return readString(CHUNK_SIZE);
    }

    private static final int CHUNK_SIZE = 20000;

    private CharBuffer bufferForReadString;

    /*
     * Reads up to length characters from the stream. Returns null if the
     * stream contains no more characters to read.
     */
    public String readString(int length) {
        // The length must be greater than zero.
        Assert.isTrue(length > 0, "CharStream.readString: length must be positive!");
        // A single buffer is shared by all readString calls on this stream. toString returns a
        // separate String, so results are unaffected by later reuse.
        CharBuffer buffer = bufferForReadString;

        if (buffer == null) {
            buffer = new CharBuffer();
            bufferForReadString = buffer;
        } else {
            // reuse the buffer instead of allocating a new one
            buffer.clear();
        }

        CharBuffer nonNullBuffer = (CharBuffer) NullableObject.getValue(buffer);

        for (int i = 0; i < length; i++) {
            int c = readChar();
            if (c == -1) {
                break;
            }
            nonNullBuffer.add((char) (c & 0xFFFF));
        }
        // The end of input is reported as null, never as an empty string.
        if (nonNullBuffer.getLength() == 0) {
            return null;
        }
        return nonNullBuffer.toString();
    }

    public static CharStream toBuffer(CharBuffer buffer) {
        return new CharStreamToBuffer(buffer);
    }

    @Override
    public String toString() {
        return "{\"@type\":\"CharStream\"}";
    }

    /**
     * Undo is unsupported by default. Subclasses whose getCanUndo returns true override this
     * method.
     */
    public void undoRead(char ch) {
        Ignore.valueOf_char(ch);
        throw DataStreamException.withMessage("Undo is not supported.");
    }

    /*
     * Sets the media type to the specified string. This method returns the
     * object allowing simple short-hand statements of the following type:
     * return CharStream.fromString ("test").withType ("text/plain");
     */
    public CharStream withType(String mediaType) {
        setMediaType(mediaType);
        return this;
    }

    /**
     * Wraps the stream only when it cannot undo by itself.
     */
    public CharStream withUndo() {
        if (getCanUndo()) {
            return this;
        }
        return new CharStreamWithUndo(this);
    }

    public void writeChar(char ch) {
        Ignore.valueOf_char(ch);
        throw DataStreamException.withMessage("Stream is read-only.");
    }

    /* Writes a single line. */
    public void writeLine(String text) {
        // Writes \n only, never \r\n.
        writeString(text);
        writeChar('\n');
    }

    /* Writes each character of the text. */
    public void writeString(String text) {
        // Goes through writeChar, so a writable subclass only needs to override writeChar. A null
        // text throws NullPointerException.
        int length = text.length();
        for (int i = 0; i < length; i++) {
            writeChar(text.charAt(i));
        }
    }

}

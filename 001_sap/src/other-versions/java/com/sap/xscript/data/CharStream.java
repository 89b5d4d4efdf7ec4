/*
 * Base for character streams that move one char at a time: subclasses override readChar, writeChar
 * or both, and every bulk read and write here is built on those two. Reads end when readChar
 * returns -1, and the base versions throw DataStreamException, so a subclass that overrides only
 * one side is write-only or read-only. Static factories open streams from an InputStream, a string
 * or a file, or to a file.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.file.TextFileReader;
import com.sap.xscript.file.TextFileWriter;

import java.io.InputStream;

public abstract class CharStream extends StreamBase
{
    public static CharStream fromInput(InputStream input)
    {
        return new CharStreamFromInput(input);
    }

    public static final CharStream empty = new EmptyCharStream();

    public void copyToFile(String file)
    {
        CharStream target;
        CharBuffer buffer;
        int bufferSize;
        // Chars move in batches of up to 200 through one reused buffer; it is cleared after each
        // write because read appends to it, and both streams are closed only once read returns 0.
        target = toFile(file);
        bufferSize = 200;
        buffer = new CharBuffer(bufferSize);
        while (read(buffer, bufferSize) != 0) {
            target.write(buffer);
            buffer.clear();
        }
        target.close();
        close();
    }

    public static CharStream fromFile(String file)
    {
        return TextFileReader.open(file);
    }

    public static CharStream fromString(String text)
    {
        return fromString(text, 0, Integer.MAX_VALUE);
    }

    public static CharStream fromString(String text, int offset)
    {
        return fromString(text, offset, Integer.MAX_VALUE);
    }

    /**
     * maxLength caps the count of chars read. Text "hello" with offset 1 and maxLength 3 gives
     * length 3, so chars 1 to 3 are read.
     */
    public static CharStream fromString(String text, int offset, int maxLength)
    {
        int length;
        length = IntMath.max(0, IntMath.min(maxLength, text.length() - offset));
        // The string stream reads up to an end index, not a count.
        return CharStreamFromString.getInstance(text, offset, offset + length);
    }

    @Override
    public DataType getDataType()
    {
        return DataType.forCode(20);
    }

    public int read(CharBuffer buffer, int length)
    {
        // The count is the buffer length after minus the length before, so it covers only chars
        // added here; 0 means the stream was already at its end or length was 0.
        int m, n, c, i;
        m = buffer.getLength();
        for (i = 0; i < length; ++i) {
            c = readChar();
            if (c == -1) {
                break;
            }
            buffer.add((char)c);
        }
        n = buffer.getLength();
        return n - m;
    }

    public String readAndClose()
    {
        String text = readString();
        close();
        // readString gives null when nothing was read, and that null goes through
        // StringDefault.emptyIfNull before returning.
        return StringDefault.emptyIfNull(text);
    }

    public int readChar()
    {
        throw DataStreamException.withMessage("Stream is write-only.");
    }

    public String readString()
    {
        return readString(Integer.MAX_VALUE);
    }

    public String readString(int length)
    {
        CharBuffer buffer;
        String text;
        // Starting capacity is capped at 100 so that the default length of Integer.MAX_VALUE does
        // not size the buffer.
        buffer = new CharBuffer(IntMath.min(100, length));
        Ignore.valueOf_int(read(buffer, length));
        text = buffer.toString();
        // An empty result is reported as null, not as an empty string.
        return text.length() == 0 ? null : text;
    }

    public static CharStream toFile(String file)
    {
        return TextFileWriter.open(file);
    }

    @Override
    public String toString()
    {
        return "{\"@type\":\"CharStream\"}";
    }

    public void undoRead(char text)
    {
        Ignore.valueOf_char(text);
        throw DataStreamException.withMessage("Undo not supported.");
    }

    public void write(CharBuffer text)
    {
        write(text, 0, Integer.MAX_VALUE);
    }

    public void write(CharBuffer text, int offset)
    {
        write(text, offset, Integer.MAX_VALUE);
    }

    /**
     * Here maxLength limits the end index. Offset 2 with maxLength 5 writes
     * indexes 2 to 4.
     */
    public void write(CharBuffer text, int offset, int maxLength)
    {
        int i, length;
        length = IntMath.max(0, IntMath.min(maxLength, text.getLength()) - offset);
        for (i = offset; i < offset + length; ++i) {
            writeChar(text.get(i));
        }
    }

    public void writeChar(char text)
    {
        Ignore.valueOf_char(text);
        throw DataStreamException.withMessage("Stream is read-only.");
    }

    public void writeString(String text)
    {
        writeString(text, 0, Integer.MAX_VALUE);
    }

    public void writeString(String text, int offset)
    {
        writeString(text, offset, Integer.MAX_VALUE);
    }

    public void writeString(String text, int offset, int maxLength)
    {
        int i, length;
        // Same range rule as write: min(maxLength, text length) is the end index, so "abcdef" with
        // offset 2 and maxLength 5 writes "cde".
        length = IntMath.max(0, IntMath.min(maxLength, text.length()) - offset);
        for (i = offset; i < offset + length; ++i) {
            writeChar(text.charAt(i));
        }
    }
}

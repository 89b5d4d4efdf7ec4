/*
 * Collects every written char in an in-memory CharBuffer that getBuffer exposes.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

public class CharStreamToBuffer extends CharStream
{
    public CharBuffer getBuffer()
    {
        return buffer_;
    }

    @Override
    public void writeChar(char text)
    {
        getBuffer().add(text);
    }

    @Override
    public void writeString(String text)
    {
        writeString(text, 0, Integer.MAX_VALUE);
    }

    @Override
    public void writeString(String text, int offset)
    {
        writeString(text, offset, Integer.MAX_VALUE);
    }

    @Override
    public void writeString(String text, int offset, int maxLength)
    {
        // A whole string, meaning offset 0 and maxLength at least its length, is appended in one
        // call; any other range goes char by char through writeChar.
        if (offset == 0 && maxLength >= text.length()) {
            getBuffer().append(text);
        }
        else {
            super.writeString(text, offset, maxLength);
        }
    }

    private CharBuffer buffer_ = new CharBuffer();
}

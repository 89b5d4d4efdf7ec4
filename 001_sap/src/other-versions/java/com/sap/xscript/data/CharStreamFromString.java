/*
 * Reads chars from a string between a start offset and an end index; my_length holds that end
 * index, not a count, as the fromString factory supplies it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;

class CharStreamFromString extends CharStream
{
    @Override
    public int readChar()
    {
        int i;
        i = my_offset;
        if (i < my_length) {
            char c = my_string.charAt(i++);
            my_offset = i;
            return c;
        }
        return -1;
    }

    @Override
    public void undoRead(char text)
    {
        Ignore.valueOf_char(text);
        int i = my_offset;
        // Undo ignores its argument and only steps the offset back one, never below 0, so the same
        // char is read again.
        my_offset = i == 0 ? 0 : i - 1;
    }

    public static CharStreamFromString getInstance(String string, int offset, int length)
    {
        return CharStreamFromString.create(string, offset, length);
    }

    private CharStreamFromString() {}

    private static CharStreamFromString create(String string, int offset, int length)
    {
        CharStreamFromString x = new CharStreamFromString();
        x.my_string = string;
        x.my_offset = offset;
        x.my_length = length;
        return x;
    }

    private String my_string = "";
    private int my_offset = 0;
    private int my_length = 0;
}

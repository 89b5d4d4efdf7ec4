/*
 * Reads chars from an InputStream by decoding UTF-8 bytes that readMore pulls in 1024-byte chunks.
 * Up to two pending chars wait in my_next1 and my_next2, fed by undoRead and by the low half of a
 * surrogate pair, and readChar hands them out before decoding more bytes. close releases the input
 * and resets every field, and because it nulls my_input a second close does nothing.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.RuntimeIOException;

import java.io.IOException;
import java.io.InputStream;

class CharStreamFromInput extends CharStream
{
    @Override
    public void close()
    {
        if (my_input != null) {
            try {
                my_input.close();
                my_input = null;
                my_buffer = null;
                my_next1 = -1;
                my_next2 = -1;
                my_offset = 0;
                my_length = 0;
            }
            catch (IOException ex) {
                throw DataStreamException.withCause(new RuntimeIOException(ex));
            }
        }
    }

    // Decodes UTF-8; characters beyond the BMP are returned as surrogate pairs.
    @Override
    public int readChar()
    {
        int next, a, c, f, i, n;
        byte[] b;
        next = my_next1;
        if (next != -1) {
            my_next1 = my_next2;
            my_next2 = -1;
            return next;
        }
        b = my_buffer;
        i = my_offset;
        n = my_length;
        c = 0;
        f = 0;
        for (;;) {
            if (i == n) {
                if (readMore()) {
                    b = my_buffer;
                    i = my_offset;
                    n = my_length;
                    continue;
                }
                else {
                    break;
                }
            }
            // Bytes up to 0x7f are whole chars, 0x80 to 0xbf add six bits to a pending sequence,
            // and higher lead bytes start a sequence that expects 1, 2 or 3 more. Example: E2 82
            // AC gives 0x02, then 0x82, then 0x20AC.
            a = b[i++] & 0xff;
            if (a <= 0x7f) {
                c = a;
                f = 0;
            }
            else if (a <= 0xbf) {
                if (f > 0) {
                    c = (c << 6) | (a & 0x3f);
                    --f;
                }
            }
            else if (a <= 0xdf) {
                c = a & 0x1f;
                f = 1;
            }
            else if (a <= 0xef) {
                c = a & 0x0f;
                f = 2;
            }
            else {
                c = a & 0x07;
                f = 3;
            }
            if (f == 0) {
                // A code point above 0xffff is split: U+1F600 returns 0xD83D now and parks 0xDE00
                // in my_next1 for the next call.
                if (c > 0xffff) {
                    my_next1 = 0xdc00 + (c & 0x3ff);
                    my_offset = i;
                    return 0xd800 + ((c - 0x10000) >> 10);
                }
                my_offset = i;
                return c;
            }
        }
        return -1;
    }

    @Override
    public void undoRead(char c)
    {
        // The old my_next1 moves to my_next2, so the most recently undone char is read first.
        int next = my_next1;
        my_next1 = c;
        my_next2 = next;
    }

    private boolean readMore()
    {
        try {
            int n = my_input.read(my_buffer, 0, my_buffer.length);
            // A read of 0 bytes counts as end of input, and offset and length are zeroed so the
            // next readChar sees an empty buffer.
            if (n < 1) {
                my_offset = 0;
                my_length = 0;
                return false;
            }
            my_offset = 0;
            my_length = n;
            return true;
        }
        catch (IOException ex) {
            throw DataStreamException.withCause(new RuntimeIOException(ex));
        }
    }

    public CharStreamFromInput(InputStream input)
    {
        my_input = input;
    }

    private CharStreamFromInput()
    {
    }

    private InputStream my_input;
    private byte[] my_buffer = new byte[1024];
    private int my_offset = 0;
    private int my_length = 0;
    private int my_next1 = -1;
    private int my_next2 = -1;
}

package com.sap.xscript.compiler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes UTF-8 from an InputStream. Up to two chars can be pending in _next1 and _next2 before
 * decoding resumes.
 */
class CharStreamFromInput extends CharStream {

    @Override
    public void close() {
        // After the first close, _input is null and later calls do nothing.
        if (_input != null) {
            try {
                _input.close();
                _input = null;
                _buffer = new byte[0];
                _next1 = -1;
                _next2 = -1;
                _offset = 0;
                _length = 0;
            } catch (IOException ex) {
                throw DataStreamException.withCause(new RuntimeIOException(ex));
            }
        }
    }

    public CharStreamFromInput(InputStream input) {
        _input = input;
    }

    @Override
    public int readChar() {
        /* Special case: return chars already decoded (see 'undoRead'). */
        int next = _next1;
        if (next != -1) {
            _next1 = _next2;
            _next2 = -1;
            return next;
        }
        /*
         * Decode UTF-8. If not End-of-File always return at least one
         * character.
         */
        byte[] b = _buffer;
        int i = _offset;
        int n = _length;
        int c = 0;
        int f = 0;
        while (true) {
            if (i == n) {
                // End of input in the middle of a sequence returns -1 and drops the partial bytes.
                if (!readMore()) {
                    return -1;
                }
                b = _buffer;
                i = _offset;
                n = _length;
            }
            // Mask to the unsigned byte value 0..255.
            int a = b[i++] & 0xFF;
            // An ASCII byte ends any unfinished sequence, and that sequence is discarded.
            if (a <= 0x7F) {
                c = a;
                f = 0;
            }

            else if (a <= 0xBF) {
                // Continuation bytes with no pending lead byte are skipped.
                if (f > 0) {
                    c = (c << 6) | (a & 0x3F);
                    f--;
                }
            }

            else if (a <= 0xDF) {
                // A lead byte keeps its payload bits and sets how many continuation bytes follow.
                // For example, C3 A9 gives c = 0x03, then (0x03 << 6) | 0x29 = 0xE9.
                c = a & 0x1F;
                f = 1;
            }

            else if (a <= 0xEF) {
                c = a & 0x0F;
                f = 2;
            } else {
                c = a & 0x07;
                f = 3;
            }
            if (f == 0) {
                /* encode unicode as Java surrogate pairs. */
                if (c > 0xFFFF) {
                    _next1 = 0xDC00 + (c & 0x3FF);
                    // _offset is written only on return. A sequence split across a readMore refill
                    // carries over in the local variables c and f.
                    _offset = i;
                    return 0xD800 + ((c - 0x10000) >> 10);
                }
                _offset = i;
                return c;
            }
        }
        /* never here */
    }

    /* Implement the method 'undoRead'. */
    @Override
    public void undoRead(char c) {
        /*
         * Shift previous first character into the second position and push the
         * new character onto the first position.
         */
        int next = _next1;
        // Holds at most two pushed-back chars, and a third undo drops the oldest. -1 marks an
        // empty slot, which no char value can equal.
        _next1 = c;
        _next2 = next;
    }

    /* Read the next set of bytes from the stream. */
    private boolean readMore() {
        try {
            int n = _input.read(_buffer, 0, _buffer.length);
            // A count below one, including 0, is treated as end of input.
            if (n < 1) {
                _offset = 0;
                _length = 0;
                return false;
            }
            _offset = 0;
            _length = n;
            return true;
        } catch (IOException ex) {
            throw DataStreamException.withCause(new RuntimeIOException(ex));
        }
    }

    private CharStreamFromInput() {}

    /* Underlying byte input. */
    private InputStream _input;

    /* Internal buffer for buffering input data. */
    private byte[] _buffer = new byte[1024];

    /* Current input position of stream. */
    private int _offset = 0;

    /* Amount of valid data inside the buffer (_offset <= _length). */
    private int _length = 0;

    /* Characters pushed back or pending, returned before decoding more input. */
    private int _next1 = -1;

    /**
     * Second pending char. Only undoRead fills it.
     */
    private int _next2 = -1;

}

/*
 * Wraps another ByteStream and lets a reader push bytes back. undoRead stacks them, and readByte
 * pops the most recent one before falling back to the wrapped stream. After undoRead(1) and
 * undoRead(2), readByte returns 2, then 1, then bytes from the stream.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CheckProperty;

public class ByteStreamWithUndo extends ByteStream {

    private ByteStream _stream_;

    /**
     * The count always equals the stack's length: undoRead raises both, and readByte lowers both
     * together.
     */
    private int _undoCount = 0;

    private ByteBuffer _undoStack = new ByteBuffer(2);

    public ByteStreamWithUndo(ByteStream stream) {
        set_stream(stream);
    }

    public void close() {
        get_stream().close();
        // Closing discards any pushed-back bytes not yet read again.
        _undoCount = 0;
        _undoStack = new ByteBuffer(0);
    }

    public boolean getCanUndo() {
        return true;
    }

    private final ByteStream get_stream() {
        return CheckProperty.isDefined(this, "_stream", _stream_);
    }

    public int readByte() {
        int undo = _undoCount;
        if (undo > 0) {
            ByteBuffer stack = _undoStack;
            undo--;
            // The byte is masked to an unsigned int, so pushed-back values of 0x80 and
            // above come back in the range 0..255.
            int value = stack.get(undo) & 0xFF;
            _undoCount = undo;
            stack.setLength(undo);
            return value;
        }
        return get_stream().readByte();
    }

    private final void set_stream(ByteStream value) {
        _stream_ = value;
    }

    public void undoRead(byte value) {
        _undoCount++;
        _undoStack.add(value);
    }
}

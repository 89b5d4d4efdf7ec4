/*
 * A ByteStream sink that appends each written byte or byte array to the ByteBuffer given to the
 * constructor. The buffer stays reachable through getBuffer so callers can read what was written.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ByteBuffer;

public class ByteStreamToBuffer extends ByteStream {

    /**
     * The constructor always replaces this initial buffer with the one supplied.
     */
    private ByteBuffer buffer_ = new ByteBuffer();

    public ByteStreamToBuffer(ByteBuffer buffer) {
        setBuffer(buffer);
    }

    public final ByteBuffer getBuffer() {
        return buffer_;
    }

    public final void setBuffer(ByteBuffer value) {
        buffer_ = value;
    }

    public final void writeBinary(byte[] data) {
        getBuffer().append(data);
    }

    public final void writeByte(byte value) {
        getBuffer().add(value);
    }
}

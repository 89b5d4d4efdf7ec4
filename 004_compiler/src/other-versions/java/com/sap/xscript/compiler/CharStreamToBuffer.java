package com.sap.xscript.compiler;

/**
 * Write-only stream that appends to a CharBuffer. Reading falls through to the exception in
 * CharStream.
 */
class CharStreamToBuffer extends CharStream {

    // --------------
    // -- Creation --
    // --------------

    public CharStreamToBuffer(CharBuffer buffer) {
        setBuffer(buffer);
    }

    /*
     * The buffer receiving the data written to this stream.
     */
    public final CharBuffer getBuffer() {
        return buffer_;
    }

    public final void setBuffer(CharBuffer value) {
        buffer_ = value;
    }

    @Override
    public final void writeChar(char ch) {
        // The buffer grows as needed.
        getBuffer().add(ch);
    }

    /* Writes the string data to the string buffer. */
    @Override
    public final void writeString(String text) {
        // A null text appends "null", as CharBuffer.append does.
        getBuffer().append(text);
    }

    private CharBuffer buffer_ = new CharBuffer();

}

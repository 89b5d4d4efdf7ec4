/*
 * Decodes a ByteStream as UTF-8 into chars, reading chunks of up to READ_SIZE bytes. Decoded text
 * waits in _chars, with _index marking the next char to hand out. Bytes that end in an incomplete
 * sequence wait in _bytes until a later chunk completes them. undoRead either steps _index back or
 * pushes a char in front.
 */
package com.sap.xscript.compiler;

class CharStreamFromBytes extends CharStream {

    @Override
    public void close() {
        _input.close();
        _bytes = new ByteBuffer();
        _chars = new CharBuffer();
        _index = 0;
    }

    @Override
    public boolean getCanUndo() {
        return true;
    }

    /**
     * Chars already decoded in _chars are served first. Otherwise the next chunk is read and
     * decoded, and its first char is returned with _index set to 1.
     */
    @Override
    public int readChar() {
        CharBuffer chars = _chars;
        int ci = _index;
        int cn = chars.getLength();
        if (ci < cn) {
            int c = chars.get(ci);
            _index = ci + 1;
            return c;
        }
        chars.clear();
        _index = 0;

        ByteBuffer bytes = _bytes;
        byte[] bs;
        int bn;
        do {
            bs = _input.readBinary(READ_SIZE);
            if (bs != null) {
                int b0 = bytes.getLength();
                int bi = bs.length;
                Assert.isTrue(bi > 0,
                        "/Users/home/builduser/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/data/stream/CharStream.xs:556:21");
                // Fast path: with nothing pending and endLastInBinary reporting the full chunk
                // length, the chunk is decoded directly without passing through _bytes.
                if ((b0 == 0) && (UTF8.endLastInBinary(bs) == bi)) {
                    chars.append(UTF8.toString(bs));
                    int c = chars.get(0);
                    _index = 1;
                    return c;
                }
                bytes.append(bs);
            }
            bn = bytes.getLength();
            int j = UTF8.endLastInBuffer(bytes);
            // Bytes before j are decoded and the trailing bytes stay in _bytes for the next chunk.
            // Reading repeats only while fewer than 4 bytes, the longest UTF-8 sequence, are
            // pending and input remains, so pending bytes that still decode to nothing end in
            // cannotDecode.
            if (j != 0) {
                byte[] x = bytes.getRange(0, j);
                byte[] y = bytes.getRange(j, bn);
                bytes.clear();
                bytes.append(y);
                chars.append(UTF8.toString(x));
                int c = chars.get(0);
                _index = 1;
                return c;
            }
            if (bn == 0) {
                return -1;
            }
        } while ((bn < 4) && (bs != null));
        throw UTF8Exception.cannotDecode();
    }

    /**
     * After a read, _index is above zero and the char is still in _chars, so stepping back is
     * enough and ch is ignored; at index zero, ch is inserted at the front.
     */
    @Override
    public void undoRead(char ch) {
        int i = _index;
        if (i > 0) {
            _index = i - 1;
        } else {
            _chars.insertAt(0, ch);
        }
    }

    CharStreamFromBytes(ByteStream in) {
        _input = in;
        in.allowReadBinaryToReuseBufferInternalArray();
    }

    private static final int READ_SIZE = 2000;
    private ByteStream _input = ByteStream.empty;
    private ByteBuffer _bytes = new ByteBuffer();
    private CharBuffer _chars = new CharBuffer();
    /* _chars[_index] is next character to read */
    private int _index = 0;

}

/*
 * Implements JsonOutputStream by collecting all output in one CharBuffer; toString returns the
 * text written so far, and clear empties the buffer for reuse.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;

class JsonOutputStreamWithBuffer extends JsonOutputStream {
    public void clear() {
        buffer.clear();
    }

    public int length() {
        return buffer.getLength();
    }

    public String toString() {
        return buffer.toString();
    }

    public void writeChar(char ch) {
        buffer.add(ch);
    }

    /**
     * Appends straight to the buffer, which avoids one writeChar call per character.
     */
    public void writeVerbatim(String s) {
        CharBuffer b = buffer;
        for (char ch : s.toCharArray()) {
            b.add(ch);
        }
    }


    private CharBuffer buffer = new CharBuffer();
}

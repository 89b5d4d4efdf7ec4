package com.sap.xscript.compiler;

class CharStreamFromString extends CharStream {

    // --------------
    // -- Creation --
    // --------------

    /* Create a CharStream from a string. */
    public CharStreamFromString(String text, int offset, int length) {
        // length is the exclusive end index into text, not a count. readChar stops when _offset
        // reaches it.
        _string = text;
        _offset = offset;
        _length = length;
    }

    /* Returns true, indicating that "undoRead" is supported. */
    @Override
    public boolean getCanUndo() {
        return true;
    }

    /*
     * Reading characters from the string stream is the most basic operation of
     * the string stream.
     */
    @Override
    public int readChar() {
        int i = _offset;
        int n = _length;
        if (i < n) {
            String text = _string;
            char c = text.charAt(i);
            _offset = i + 1;
            return c;
        }
        return -1; // EOF
    }

    @Override
    public void undoRead(char ch) {
        // Ignoring input ch on purpose.
        Ignore.valueOf_char(ch);
        // guard against accidental movements left
        int i = _offset;
        // Stepping back one position restores the char just read, so ch is not needed. At position
        // 0 the offset stays at 0.
        _offset = (i == 0) ? 0 : (i - 1);
    }

    private String _string = "";
    private int _offset = 0;
    private int _length = 0;

}

/*
 * Decodes UTF-8 from a java.io.InputStream by hand, reading into a 1024-byte buffer and assembling
 * each code point from its lead and continuation bytes. Code points above 65535 are returned as
 * two UTF-16 surrogates. The second surrogate is held in the two-slot pushback that undoRead also
 * uses.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.RuntimeIOException;

class CharStreamFromInput extends CharStream {
  
  public CharStreamFromInput(java.io.InputStream input) {
    _input = input;
  }
  
  public void close() {
    if (_input != null) {
      try {
        _input.close();
        _input = null;
        _buffer = new byte[0];
        _next1 = -1;
        _next2 = -1;
        _offset = 0;
        _length = 0;
      } catch (java.io.IOException ex) {
        throw com.sap.xscript.data.DataStreamException.withCause(new RuntimeIOException(ex));
      }
    }
  }
  
  public int readChar() {
    // check for undo list
    int next = _next1;
    if (next != -1) {
      _next1 = _next2;
      _next2 = -1;
      return next;
    }
    // read from input
    byte[] b = _buffer;
    int i = _offset;
    int n = _length;
    int c = 0;
    int f = 0;
    // c and f are kept across readMore, so a sequence split between two reads is still completed.
    // For example, E2 82 AC gives c=2, then 130, then 8364 (U+20AC), with f back to 0.
    for (;;) {
      if (i == n) {
        if (!readMore()) {
          return -1;
        }
        b = _buffer;
        i = _offset;
        n = _length;
      } else {
        int a = b[i++] & 255;
        if (a <= 127) {
          c = a;
          f = 0;
        } else if (a <= 191) {
          if (f > 0) {
            c = c << 6 | a & 63;
            f--;
          }
        } else if (a <= 223) {
          c = a & 31;
          f = 1;
        } else if (a <= 239) {
          c = a & 15;
          f = 2;
        } else {
          c = a & 7;
          f = 3;
        }
        if (f == 0) {
          // For 128512 (U+1F600) the high surrogate 55296+61 = 55357 is returned now. The low
          // surrogate 56320+512 = 56832 is queued for the next call.
          if (c > 65535) {
            // handle surrogates
            _next1 = 56320 + (c & 1023);
            _offset = i;
            return 55296 + ((c - 65536) >> 10);
          }
          _offset = i;
          return c;
        }
      }
    }
  }
  
  /**
   * Pushes c on top and moves the previous top to the second slot. A third undo without a read in
   * between drops the oldest character.
   */
  public void undoRead(char c) {
    int next = _next1;
    _next1 = c;
    _next2 = next;
  }
  
  /**
   * Refills from the start of the buffer; a read of zero or fewer bytes is taken as end of input.
   */
  private boolean readMore() {
    try {
      int n = _input.read(_buffer,0,_buffer.length);
      if (n < 1) {
        _offset = 0;
        _length = 0;
        return false;
      }
      _offset = 0;
      _length = n;
      return true;
    } catch (java.io.IOException ex) {
      throw com.sap.xscript.data.DataStreamException.withCause(new RuntimeIOException(ex));
    }
  }
  
  private CharStreamFromInput() {
  }
  
  private byte[] _buffer = new byte[1024];
  
  private int _offset;
  
  private int _length;
  
  /**
   * primitive multi character stack
   * optimized for handling surrogates so only 2 characters needed
   */
  private int _next1 = -1;
  
  private int _next2 = -1;
  
  private java.io.InputStream _input;
}

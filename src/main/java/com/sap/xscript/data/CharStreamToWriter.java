/*
 * Write-only stream over a java.io.Writer that turns each IOException into a DataStreamException.
 * Closing sets the writer to null. After that, a later close does nothing and later writes fail
 * with "stream is closed".
 */
package com.sap.xscript.data;

import com.sap.xscript.core.RuntimeIOException;

class CharStreamToWriter extends CharStream {
  
  public CharStreamToWriter(java.io.Writer writer) {
    _writer = writer;
  }
  
  public void close() {
    if (_writer != null) {
      try {
        _writer.close();
        // The reference is cleared only after a successful close, so a close that failed can be
        // tried again.
        _writer = null;
      } catch (java.io.IOException ex) {
        throw DataStreamException.withCause(new RuntimeIOException(ex));
      }
    }
  }
  
  public void writeChar(char c) {
    java.io.Writer writer = _writer;
    if (writer == null) throw DataStreamException.withMessage("stream is closed");
    try {
      writer.write(c);
    } catch (java.io.IOException ex) {
      throw DataStreamException.withCause(new RuntimeIOException(ex));
    }
  }
  
  public void writeString(String s) {
    java.io.Writer writer = _writer;
    if (writer == null) throw DataStreamException.withMessage("stream is closed");
    try {
      writer.write(s);
    } catch (java.io.IOException ex) {
      throw DataStreamException.withCause(new RuntimeIOException(ex));
    }
  }
  
  private CharStreamToWriter() {
  }
  
  private java.io.Writer _writer;
}

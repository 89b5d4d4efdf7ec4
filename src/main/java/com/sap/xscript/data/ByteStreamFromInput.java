/*
 * Adapts a java.io.InputStream to ByteStream, reading one byte per call and wrapping each
 * IOException in a DataStreamException. After a successful close the input is dropped, so later
 * reads throw and a repeated close does nothing.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.RuntimeIOException;

import java.io.IOException;
import java.io.InputStream;

public class ByteStreamFromInput extends ByteStream {
  private InputStream _input;

  public ByteStreamFromInput(InputStream input) {
    _input = input;
  }

  @Override
  public void close() {
    if (_input != null) {
      try {
        _input.close();
        // Cleared only after close succeeds, so a failed close keeps the input for another
        // attempt.
        _input = null;
      } catch (IOException ex) {
        throw DataStreamException.withCause(new RuntimeIOException(ex));
      }
    }
  }


  @Override
  public int readByte() {
    InputStream input = _input;
    if (input == null) {
      throw DataStreamException.withMessage("stream is closed");
    }
    try {
      // InputStream.read already yields 0..255 or -1 at end, matching the readByte contract.
      return input.read();
    } catch (IOException ex) {
      throw DataStreamException.withCause(new RuntimeIOException(ex));
    }
  }

  private ByteStreamFromInput() {
  }

}

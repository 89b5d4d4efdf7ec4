/*
 * Adapts a java.io.Writer to CharStream's write calls, passing each char or string straight to the
 * writer. Any IOException is rethrown as a DataStreamException wrapping a RuntimeIOException.
 * After close, writes throw "stream is closed".
 */
package com.sap.xscript.compiler;

import java.io.IOException;
import java.io.Writer;

class CharStreamToWriter extends CharStream {
	
	private CharStreamToWriter() {
	}
	
	public CharStreamToWriter(Writer writer) {
		this._writer = writer;
	}
	
	private Writer _writer = null;
	
	/**
	 * A second close does nothing because the writer field is cleared, but if the writer's close
	 * throws, the field stays set.
	 */
	public @Override void close() {
		if (_writer != null) {
			try {
				_writer.close();
				_writer = null;
			} catch (IOException e) {
				throw DataStreamException.withCause(new RuntimeIOException(e));
			}
		}
	}
	
	public @Override void writeChar(char ch) {
		Writer w;
		if ((w = _writer) != null) {
			try {
				w.write(ch);
			} catch (IOException e) {
				throw DataStreamException.withCause(new RuntimeIOException(e));
			}
		} else {
			throw DataStreamException.withMessage("stream is closed");
		}
	}
	
	public @Override void writeString(String s) {
		Writer w;
		if ((w = _writer) != null) {
			try {
				w.write(s);
			} catch (IOException e) {
				throw DataStreamException.withCause(new RuntimeIOException(e));
			}
		} else {
			throw DataStreamException.withMessage("stream is closed");
		}
	}
	
}

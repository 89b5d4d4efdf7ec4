/*
 * Writes text to a file as UTF-8, collecting characters in a buffer and handing the encoded bytes
 * to a byte-level file writer. writeChar and writeString only append, then write the buffer out
 * once it holds 200 or more characters, while flush and close empty it whatever its size. open and
 * append differ only in how the underlying writer is opened. writeFile and writeLines each run a
 * full open, write and close cycle.
 */
package com.sap.xscript.compiler;

class TextFileWriter extends CharStream {
	private CharBuffer _buffer = new CharBuffer();
	private DataFileWriter writer_;

	private TextFileWriter() {
	}

	static public TextFileWriter append(String file) {
		String resolvedFile = FileManager.resolveName(file);
		return createWriter(resolvedFile, DataFileWriter.append(resolvedFile));
	}

	@Override
	public void close() {
		// Buffered characters must reach the writer before it closes, or they would never be
		// written.
		flush();
		getWriter().close();
	}

	@Override
	public void flush() {
		forceWrite(_buffer);
		getWriter().flush();
	}

	private void forceWrite(CharBuffer buffer) {
		int n = buffer.getLength();
		if (n != 0) {
			String text = buffer.toString();
			byte[] data = UTF8.toBinary(text);
			buffer.clear();
			getWriter().writeBinary(data);
		}
	}

	private final DataFileWriter getWriter() {
		return CheckProperty.isDefined(this, "_writer", writer_);
	}

	private void maybeWrite(CharBuffer buffer) {
		int n = buffer.getLength();
		// A 150-character string stays buffered; another 60 characters make 210 and trigger an
		// encode and write of all of them.
		if (n >= 200)
			forceWrite(buffer);
	}

	static public TextFileWriter open(String file) {
		String resolvedFile = FileManager.resolveName(file);
		return createWriter(resolvedFile, DataFileWriter.open(resolvedFile));
	}

	private final void setWriter(DataFileWriter value) {
		writer_ = value;
	}

	public TextFileWriter withBufferSize(int size) {
		getWriter().withBufferSize(size);
		return this;
	}

	@Override
	public void writeChar(char value) {
		CharBuffer buffer = _buffer;
		buffer.add(value);
		maybeWrite(buffer);
	}

	static public void writeFile(String file, String text) {
		TextFileWriter writer = open(file);
		writer.writeString(text);
		writer.close();
	}

	static public void writeLines(String file, StringList lines) {
		TextFileWriter writer = open(file);
		int line_count = lines.length();
		for (int line_index = 0; line_index < line_count; line_index++) {
			String line = lines.get(line_index);
			writer.writeString(line);
			// Every line, the last included, ends with a line feed (char 10).
			writer.writeChar((char)10);
		}
		writer.close();
	}

	@Override
	public void writeString(String text) {
		CharBuffer buffer = _buffer;
		buffer.append(text);
		maybeWrite(buffer);
	}

	static private TextFileWriter createWriter(String fileName, DataFileWriter writer) {
		TextFileWriter x = new TextFileWriter();
		x.setFileName(fileName);
		x.setWriter(writer);
		return x;
	}
}

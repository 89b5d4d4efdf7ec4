/*
 * Accumulates text in a character buffer and hands it to a DataFileWriter as UTF-8 bytes once 200
 * or more characters are pending. Instances come only from open and append, which wrap the
 * matching DataFileWriter factory. Every write method appends to my_buffer and then calls
 * maybeWrite. flush drains the buffer before flushing the byte writer, and close flushes first so
 * that pending text reaches the file before the writer closes.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.data.CharStream;

public class TextFileWriter extends CharStream {

	private DataFileWriter my_writer_;
	private CharBuffer my_buffer = new CharBuffer();

	private TextFileWriter() {
	}

	public static TextFileWriter append(String file) {
		return create(DataFileWriter.append(file));
	}

	public void close() {
		flush();
		getMy_writer().close();
	}

	public void flush() {
		forceWrite(my_buffer);
		getMy_writer().flush();
	}

	/**
	 * Encodes all pending characters as one UTF-8 byte array and empties the buffer before handing
	 * the bytes on. An empty buffer writes nothing.
	 */
	private void forceWrite(CharBuffer buffer) {
		int n = buffer.getLength();
		if (n == 0)
			return;
		String text = buffer.toString();
		byte[] data = UTF8.toBinary(text);
		buffer.clear();
		getMy_writer().writeBinary(data);
	}

	private DataFileWriter getMy_writer() {
		return (DataFileWriter) CheckProperty.isDefined(this,
				"TextFileWriter.my_writer", my_writer_);
	}

	/**
	 * The position comes from the byte writer, so characters still pending in my_buffer are not
	 * counted until flush or the 200-character threshold sends them on.
	 */
	public long getPosition() {
		return getMy_writer().getPosition();
	}

	private void maybeWrite(CharBuffer buffer) {
		int n = buffer.getLength();
		if (n < 200)
			return;
		forceWrite(buffer);
	}

	public static TextFileWriter open(String file) {
		return create(DataFileWriter.open(file));
	}

	private void setMy_writer(DataFileWriter value) {
		my_writer_ = value;
	}

	public TextFileWriter withBufferSize(int size) {
		getMy_writer().withBufferSize(size);
		return this;
	}

	public void writeChar(char text) {
		CharBuffer buffer = my_buffer;

		buffer.add(text);
		maybeWrite(buffer);
	}

	public static void writeFile(String file, String text) {
		TextFileWriter writer = open(file);

		writer.writeString(text);
		writer.close();
	}

	public void writeLine(String text) {
		writeString(text);
		writeString("\n");
	}

	public void writeString(String text) {
		writeString(text, 0, Integer.MAX_VALUE);
	}

	public void writeString(String text, int offset) {
		writeString(text, offset, Integer.MAX_VALUE);
	}

	/**
	 * Whole strings skip the substring step. For "abcdefg" with offset 2 and maxLength 3, length
	 * is min(3, 5) = 3 and "cde" is appended.
	 */
	public void writeString(String text, int offset, int maxLength) {
		CharBuffer buffer = my_buffer;

		if (offset == 0 && maxLength == Integer.MAX_VALUE) {
			buffer.append(text);
		} else {
			String part = text;
			int length = IntMath.min(maxLength, part.length() - offset);

			if (offset != 0 || length != part.length()) {
				part = StringFunction.substring(part, offset, offset + length);
			}
			buffer.append(part);
		}
		maybeWrite(buffer);
	}

	private static TextFileWriter create(DataFileWriter writer) {
		TextFileWriter result = new TextFileWriter();

		result.setMy_writer(writer);
		return result;
	}

}

/*
 * Buffers characters written to a text file and writes them out as UTF-8 through a DataFileWriter.
 * writeChar and writeString append to a char buffer. Once the buffer holds MAX_SIZE characters or
 * more, its whole content is encoded and written in one piece. flush writes whatever remains and
 * then flushes the writer, and close flushes before closing, so buffered text reaches the writer
 * only after flush or close. writeFile and writeLines open, write and close in one call.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.StringList;

public class TextFileWriter extends CharStream
{
	/**
	 * Measured in characters, not bytes; a long writeString can push the buffer well past it, and
	 * then all of it is written at once.
	 */
	private static final int MAX_SIZE = 200;

	private CharBuffer _buffer = new CharBuffer();
	private DataFileWriter _writer;

	private TextFileWriter()
	{
	}

	public static TextFileWriter append(String file)
	{
		final String resolvedFile = FileManager.resolveName(file);
		return _new1(resolvedFile, DataFileWriter.append(resolvedFile));
	}

	public void close()
	{
		flush();
		get_writer().close();
	}

	public void flush()
	{
		forceWrite(_buffer);
		get_writer().flush();
	}

	private void forceWrite(CharBuffer buffer)
	{
		final int length = buffer.getLength();

		// An empty buffer writes nothing, so flush and close on an idle writer only flush the
		// underlying writer.
		if (length == 0)
			return;

		final String string = buffer.toString();
		final byte[] bytes = UTF8.toBinary(string);

		buffer.clear();
		get_writer().writeBinary(bytes);
	}

	private final DataFileWriter get_writer()
	{
		return CheckProperty.isDefined(this, "_writer", _writer);
	}

	private void maybeWrite(CharBuffer buffer)
	{
		final int length = buffer.getLength();

		if (length < MAX_SIZE)
			return;

		forceWrite(buffer);
	}

	public static TextFileWriter open(String file)
	{
		final String resolvedFile = FileManager.resolveName(file);
		return _new1(resolvedFile, DataFileWriter.open(resolvedFile));
	}

	private final void set_writer(DataFileWriter value)
	{
		_writer = value;
	}

	public TextFileWriter withBufferSize(int value)
	{
		get_writer().withBufferSize(value);
		return this;
	}

	public void writeChar(char value)
	{
		final CharBuffer buffer = _buffer;
		buffer.add(value);
		maybeWrite(buffer);
	}

	public static void writeFile(String file, String data)
	{
		final TextFileWriter writer = open(file);
		writer.writeString(data);
		writer.close();
	}

	public static void writeLines(String file, StringList data)
	{
		final TextFileWriter writer = open(file);

		for (int line_index = 0, line_count = data.length(); line_index < line_count; line_index++)
		{
			final String line = data.get(line_index);
			writer.writeString(line);
			// Every line, including the last, ends with '\n'; an empty list produces an empty
			// file.
			writer.writeChar('\n');
		}

		writer.close();
	}

	public void writeString(String value)
	{
		final CharBuffer buffer = _buffer;
		buffer.append(value);
		maybeWrite(buffer);
	}

	private static TextFileWriter _new1(String fileName, DataFileWriter writer)
	{
		final TextFileWriter x = new TextFileWriter();
		x.setFileName(fileName);
		x.set_writer(writer);
		return x;
	}
}

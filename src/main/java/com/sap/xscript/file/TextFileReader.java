/*
 * Decodes a UTF-8 file into characters, one per call, for a CharStream. open resolves the name and
 * wraps a DataFileReader. readChar serves characters from a decoded char buffer. When that buffer
 * runs out, it reads 500-byte chunks into a byte buffer and decodes only up to the last complete
 * UTF-8 sequence, keeping any partial tail for the next refill. readFile and readLines read a
 * whole file, then close the reader.
 */
package com.sap.xscript.file;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UTF8Exception;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.StringList;

public class TextFileReader extends CharStream
{
	private DataFileReader _input;

	private ByteBuffer _bytes = new ByteBuffer();
	private CharBuffer _chars = new CharBuffer();
	/**
	 * Position of the next character to return from _chars; when it reaches the buffer length,
	 * readChar refills.
	 */
	private int _index;

	private TextFileReader()
	{
		_index = 0;
	}

	public void close()
	{
		get_input().close();
	}

	private final DataFileReader get_input()
	{
		return CheckProperty.isDefined(this, "_input", _input);
	}

	public static TextFileReader open(String file)
	{
		final String resolvedFile = FileManager.resolveName(file);
		return _new1(resolvedFile, DataFileReader.open(resolvedFile));
	}

	public int readChar()
	{
		final CharBuffer chars = _chars;
		final int index = _index;
		final int length = chars.getLength();

		if (index < length)
		{
			final int ch = chars.get(index);
			_index = index + 1;
			return ch;
		}

		// Cleared before the refill so that position 0 below is the first newly decoded character.
		chars.clear();
		_index = 0;

		final ByteBuffer bytes = _bytes;
		byte[] newBytes;
		int byteCount;
		int endIndex;

		// Read until the buffer ends with at least one complete UTF-8 sequence.
		for (;;)
		{
			newBytes = get_input().readBinary(500);

			// A null chunk counts as end of input: nothing is appended, and the checks below
			// decide between end of file and a cut-off sequence.
			if (newBytes != null)
				bytes.append(newBytes);

			byteCount = bytes.getLength();
			endIndex = UTF8.endLastInBuffer(bytes);

			// The loop treats 0 as no complete sequence yet. No bytes left means end of file. Four
			// or more bytes can't all belong to one unfinished UTF-8 sequence, and neither can
			// bytes left at end of input, so decoding fails.
			if (endIndex != 0)
				break;
			else if (byteCount == 0)
				return -1;
			else if (byteCount >= 4 || newBytes == null)
				throw UTF8Exception.cannotDecode();
		}

		// Example: 10 buffered bytes whose last 2 start a 3-byte sequence give endIndex 8, so
		// bytes 0..7 are decoded and bytes 8..9 stay for the next read.
		final byte[] head = bytes.getRange(0, endIndex);
		final byte[] tail = bytes.getRange(endIndex, byteCount);

		bytes.clear();
		bytes.append(tail);
		chars.append(UTF8.toString(head));

		final int ch = chars.get(0);
		_index = 1;
		return ch;
	}

	public static String readFile(String file)
	{
		final String resolvedFile = FileManager.resolveName(file);
		final TextFileReader reader = TextFileReader.open(resolvedFile);
		final CharBuffer chars = new CharBuffer();
		int ch;

		while ((ch = reader.readChar()) != -1)
			chars.add((char)(ch & 0xFFFF));

		reader.close();
		return chars.toString();
	}

	public static StringList readLines(String file)
	{
		final StringList list = new StringList();
		final TextFileReader input = open(file);
		String line;

		while ((line = input.readLine()) != null)
			list.add(line);

		input.close();
		return list;
	}

	private final void set_input(DataFileReader value)
	{
		_input = value;
	}

	public TextFileReader withBufferSize(int value)
	{
		get_input().withBufferSize(value);
		return this;
	}

	private static TextFileReader _new1(String fileName, DataFileReader input)
	{
		final TextFileReader x = new TextFileReader();
		x.setFileName(fileName);
		x.set_input(input);
		return x;
	}
}

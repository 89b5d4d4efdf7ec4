/*
 * Reads a text file as UTF-8 characters one at a time, on top of a byte-level file reader.
 * readChar serves characters from a decoded buffer. Once that buffer is used up, it pulls 500-byte
 * chunks into a byte buffer, decodes the complete part and keeps the leftover bytes for the next
 * refill. readFile and readLines drive a fresh reader to end of input and close it, and instances
 * are built only by open through createReader.
 */
package com.sap.xscript.compiler;

class TextFileReader extends CharStream {
	private DataFileReader input_;
	private ByteBuffer _bytes = new ByteBuffer();
	private CharBuffer _chars = new CharBuffer();
	/**
	 * Position of the next unread character in _chars; a refill resets it to 0.
	 */
	private int _index = 0;

	private TextFileReader() {
	}

	@Override
	public void close() {
		getInput().close();
	}

	private final DataFileReader getInput() {
		return CheckProperty.isDefined(this, "_input", input_);
	}

	static public TextFileReader open(String file) {
		String resolvedFile = FileManager.resolveName(file);
		return createReader(resolvedFile, DataFileReader.open(resolvedFile));
	}

	@Override
	public int readChar() {
		CharBuffer chars = _chars;
		int ci = _index;
		int cn = chars.getLength();
		if (ci < cn) {
			int c = chars.get(ci);
			_index = ci+1;
			return c;
		}
		chars.clear();
		_index = 0;
		ByteBuffer bytes = _bytes;
		for (;;) {
			byte[] moreBytes = getInput().readBinary(500);
			if (moreBytes != null)
				bytes.append(moreBytes);
			int bn = bytes.getLength();
			// Bytes before this position are decoded now, and those after it stay buffered to be
			// joined with the next chunk.
			int lastSequenceEnd = UTF8.endLastInBuffer(bytes);
			if (lastSequenceEnd != 0) { 
				byte[] prefix = bytes.getRange(0, lastSequenceEnd);
				byte[] suffix = bytes.getRange(lastSequenceEnd, bn);
				bytes.clear();
				bytes.append(suffix);
				chars.append(UTF8.toString(prefix));
				int firstChar = chars.get(0);
				// The first decoded character is returned at once, so the next call continues from
				// index 1.
				_index = 1;
				return firstChar;
			}
			if (bn == 0)
				return -1; // EOF
			// Having nothing decodable with four or more bytes buffered, or with the input
			// exhausted, means the bytes cannot form a character, so decoding fails instead of
			// looping.
			if (bn >= 4 || moreBytes == null)
				throw UTF8Exception.cannotDecode();
		}
	}

	static public String readFile(String file) {
		String resolvedFile = FileManager.resolveName(file);
		TextFileReader reader = open(resolvedFile);
		CharBuffer chars = new CharBuffer();
		for (;;) {
			int c = reader.readChar();
			if (c == -1)
				break;
			// Characters are kept as 16-bit chars; only -1 marks the end of input.
			chars.add((char)(c & 0xFFFF));
		}
		reader.close();
		return chars.toString();
	}

	static public StringList readLines(String file) {
		StringList lines = new StringList();
		TextFileReader input = open(file);
		for (;;) {
			// A null line ends the loop.
			String line = input.readLine();
			if (line == null)
				break;
			lines.add(line);
		}
		input.close();
		return lines;
	}

	private final void setInput(DataFileReader value) {
		input_ = value;
	}

	public TextFileReader withBufferSize(int size) {
		getInput().withBufferSize(size);
		return this;
	}

	static private TextFileReader createReader(String fileName, DataFileReader input) {
		TextFileReader x = new TextFileReader();
		x.setFileName(fileName);
		x.setInput(input);
		return x;
	}
}

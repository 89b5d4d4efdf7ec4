/*
 * Reads a multipart/mixed body from a byte stream as a sequence of parts, and gives each part a
 * nested reader over the same buffer. nextPart calls readByte with lookingForNextPart set until a
 * delimiter is found and the part's headers are parsed. The resulting MimePart carries a child
 * reader whose readByte returns bytes up to the next delimiter. Parent and child share one
 * ByteBuffer and pass control back and forth through offset and resumeAt, where Integer.MAX_VALUE
 * means no position. For application/http parts, the request or status line and the inner headers
 * are parsed before the part is returned.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.BinaryOperator;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.IntDefault;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.StringDefault;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.ByteStream;

public class MimeStreamReader extends ByteStream
{
	private static final String CONTENT_ID = "Content-ID";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String APPLICATION_HTTP = "application/http";
	private static final byte[] CRLF_PAIR = StringFunction.toBinary("\r\n");
	private static final byte[] DASH_PAIR = StringFunction.toBinary("--");
	private static final int STREAM_END = -1;
	private static final int BUFFER_SIZE = 1024;
	private static ByteBuffer INITIAL_BUFFER = new ByteBuffer();

	/**
	 * Delimiter as matched in the buffer: CRLF, two dashes, then the boundary, so the boundary
	 * only counts at the start of a line.
	 */
	private byte[] boundary = new byte[0];
	/**
	 * Raw boundary, which nested readers of non-multipart parts inherit so they stop at the same
	 * delimiter.
	 */
	private String boundaryString = "";
	private ByteStream stream = ByteStream.empty;
	private ByteBuffer buffer = INITIAL_BUFFER;
	/**
	 * Next buffer index to read; Integer.MAX_VALUE means this reader has finished or has handed
	 * control to a child or parent.
	 */
	private int offset = 0;
	/**
	 * Turned off while headers, the request line or the rest of a delimiter line are read, so a CR
	 * there is returned as data.
	 */
	private boolean lookingForBoundary = true;
	/**
	 * True only during nextPart; it decides whether a delimiter ends this reader's content or
	 * starts a new part.
	 */
	private boolean lookingForNextPart = false;
	/**
	 * Buffer index where nextPart should continue, set when a child's content ends or the child is
	 * closed; Integer.MAX_VALUE means none.
	 */
	private int resumeAt = Integer.MAX_VALUE;
	private MimeStreamReader parent;
	/**
	 * Passes a part from readByte to nextPart; it is set once a part's headers have been parsed.
	 */
	private MimePart identifiedNextPart;

	private MimeStreamReader(String boundary, ByteStream stream, ByteBuffer buffer)
	{
		this.boundaryString = boundary;
		this.boundary = StringFunction.toBinary(CharBuffer.join2("\r\n--", boundary));
		this.stream = stream;
		this.buffer = buffer;
	}

	/**
	 * The leading CRLF lets the first delimiter, which starts the body with no line break before
	 * it, match the same CRLF-prefixed bytes as every later delimiter. Every nested reader shares
	 * this buffer.
	 */
	public static MimeStreamReader newMultipart(String boundary, ByteStream stream)
	{
		ByteBuffer buffer = new ByteBuffer(BUFFER_SIZE);
		buffer.append(CRLF_PAIR);
		return new MimeStreamReader(boundary, stream, buffer);
	}

	// The shared buffer may only be compacted when neither this reader nor its parent has a pending resume position.
	private boolean canShift()
	{
		if (this.resumeAt != Integer.MAX_VALUE)
			return false;

		MimeStreamReader parent = this.parent;
		if (parent != null && parent.resumeAt != Integer.MAX_VALUE)
			return false;

		return true;
	}

	/**
	 * Ends a child reader early: its current position becomes the parent's resume point, so the
	 * parent's next nextPart scans past the unread content from there. A reader without a parent,
	 * or one that has already finished, is left unchanged.
	 */
	@Override
	public void close()
	{
		int offset = this.offset;
		MimeStreamReader parent = this.parent;

		if (offset != Integer.MAX_VALUE && parent != null)
		{
			this.offset = Integer.MAX_VALUE;
			this.resumeAt = Integer.MAX_VALUE;
			parent.resumeAt = offset;
		}
	}

	/**
	 * Continues where a child stopped, if it did, then pulls bytes until readByte records a part
	 * or the reader ends. It returns null once the closing delimiter or the end of the stream is
	 * reached.
	 */
	public MimePart nextPart()
	{
		if (this.resumeAt != Integer.MAX_VALUE)
		{
			this.offset = this.resumeAt;
			this.resumeAt = Integer.MAX_VALUE;
		}
		this.lookingForNextPart = true;

		while (this.identifiedNextPart == null && offset < Integer.MAX_VALUE && this.readByte() != STREAM_END);

		this.lookingForNextPart = false;
		MimePart nextPart = this.identifiedNextPart;
		this.identifiedNextPart = null;

		return nextPart;
	}

	/**
	 * Returns bytes up to the next delimiter, and checks for one only at a CR. Reaching a
	 * delimiter while reading content ends this reader and records the position for the parent.
	 * Reaching it inside nextPart parses the next part's headers instead, also returns STREAM_END,
	 * and leaves the part in identifiedNextPart.
	 */
	@Override
	public int readByte()
	{
		ByteBuffer buffer = this.buffer;
		int offset = this.offset;
		int length = buffer.getLength();

		while (true)
		{
			if (offset < length)
			{
				int value = buffer.get(offset) & 0xFF;
				if (value != '\r')
				{
					this.offset = offset + 1;
					return value;
				}

				// Moves the unread bytes to index 0 once more than 1024 bytes are consumed. This
				// is skipped while a resume position is pending, because that index would then
				// point at the wrong bytes.
				if (offset > 1024 && this.canShift())
				{
					int n = length - offset;
					for (int i = 0; i < n; i++)
						buffer.set(i, buffer.get(offset + i));

					buffer.setLength(n);
					offset = 0;
					length = n;
				}

				ByteStream stream = this.stream;
				byte[] boundary = this.boundary;
				int boundaryLengthCRLF = boundary.length;
				// Enough bytes to compare the whole delimiter and the two bytes after it. For
				// boundary "b1" the delimiter is 6 bytes, so at offset 10 the buffer must hold 18.
				// At end of stream the loop stops short, and startsWith then reports no match.
				int requestedLength = offset + boundaryLengthCRLF + 2;

				while (length < requestedLength)
				{
					byte[] bytes = stream.readBinary(requestedLength - length);
					if (bytes == null)
						break;

					buffer.append(bytes);
					length = buffer.getLength();
				}

				if (!this.lookingForBoundary || !startsWith(boundary, offset))
				{
					this.offset = offset + 1;
					return value;
				}

				// Inside a part's content: stop here and leave the delimiter unconsumed, so the
				// parent's next nextPart starts at it.
				if (!this.lookingForNextPart)
				{
					this.offset = Integer.MAX_VALUE;
					this.resumeAt = offset;
					MimeStreamReader parent = this.parent;
					if (parent != null)
						parent.resumeAt = offset;

					return STREAM_END;
				}

				offset += boundaryLengthCRLF;
				// Two dashes right after the delimiter mark the closing delimiter of this
				// multipart body.
				if (this.startsWith(DASH_PAIR, offset))
				{
					offset += 2;
					if (this.parent != null)
					{
						MimeStreamReader parent = this.parent;
						// A parent with the same boundary is pointed back at the start of this
						// delimiter so that it sees the closing delimiter itself; any other parent
						// continues after the dashes.
						if (BinaryOperator.equal(parent.boundary, this.boundary))
							parent.offset = offset - boundaryLengthCRLF - 2;
						else
							parent.offset = offset;
					}
					this.offset = Integer.MAX_VALUE;

					return STREAM_END;
				}

				// Anything after the boundary on the delimiter line is skipped up to its CRLF, and
				// the headers start on the next line.
				offset = this.skipToCRLF(offset);
				this.offset = offset;
				HttpHeaders headers = this.readHeaders();
				offset = this.offset;

				String contentType = headers.get(CONTENT_TYPE);
				boolean isHttp = NullableString.hasValue(contentType, APPLICATION_HTTP);
				boolean isMultipart = MimeType.isMultipart(contentType);
				String boundary1 = MimeType.getParameter(contentType, "boundary");
				if (boundary1 == null && isMultipart)
					throw HttpException.withMessage("Missing boundary parameter in Content-Type for MIME part.");

				// A part that is not multipart keeps this reader's boundary, so its content reader
				// stops at the next delimiter of this body.
				boundary1 = StringDefault.ifNull(boundary1, this.boundaryString);
				boolean isRequest = false, isResponse = false;
				String requestMethod = "", requestURI = "";
				String statusText = "";
				int statusCode = 0;
				String contentId = null;

				if (isHttp)
				{
					contentId = headers.get(CONTENT_ID);
					this.offset = offset;
					String requestOrStatusLine = this.requestLine();
					offset = this.offset;

					if (StringFunction.startsWith(requestOrStatusLine, "HTTP/"))
					{
						isResponse = true;
						String rest = StringFunction.afterFirst(requestOrStatusLine, " ");
						// For "HTTP/1.1 200 OK", rest is "200 OK", which gives code 200 and text
						// "OK". A missing or unparsable code becomes 0 and fails the range check.
						statusCode = IntDefault.zeroIfNull(NumberParser.parseInt(StringFunction.beforeFirst(rest, " ")));
						if (statusCode < 100 || statusCode > 599)
							throw HttpException.withMessage("Invalid status " + IntFunction.toString(statusCode) + " in HTTP message within MIME part.");
						statusText = StringFunction.afterFirst(rest, " ");
					}
					else
					{
						// For "GET /items HTTP/1.1" the method is "GET" and the URI is "/items".
						isRequest = true;
						requestMethod = StringFunction.beforeFirst(requestOrStatusLine, " ");
						requestURI = StringFunction.beforeFirst(StringFunction.afterFirst(requestOrStatusLine, " "), " ");
					}
					this.offset = offset;
					headers = this.readHeaders();
					// Content-ID is read from the MIME headers but kept with the inner HTTP
					// headers, which replace the MIME headers in the part.
					if (contentId != null)
						headers.set(CONTENT_ID, contentId);
					offset = this.offset;
				}

				if (isMultipart)
				{
					// A nested multipart body starts with its first delimiter and no CRLF before
					// it; inserting one lets the child match its CRLF-prefixed boundary there.
					this.insertCRLF(offset);
				}

				MimeStreamReader nested = this.nestedStream(boundary1, stream);
				nested.offset = offset;
				nested.parent = this;
				MimePart part = createPart(headers, isRequest, isResponse, statusText, contentId, isMultipart, requestURI, requestMethod, nested, statusCode);
				this.identifiedNextPart = part;
				// This reader yields to the child. It gets a position back through resumeAt, or
				// through offset at the child's closing delimiter.
				this.offset = Integer.MAX_VALUE;

				return STREAM_END;
			}
			if (offset == Integer.MAX_VALUE)
				return STREAM_END;

			byte[] bytes = this.stream.readBinary(BUFFER_SIZE);
			if (bytes == null)
				return STREAM_END;

			// At this point every buffered byte has been consumed. With no pending resume position
			// the buffer is emptied before the new block is added; otherwise the block is appended
			// so stored indexes stay valid.
			if (this.canShift())
			{
				buffer.setLength(offset = 0);
				buffer.append(bytes);
			}
			else
			{
				buffer.append(bytes);
			}
			length = buffer.getLength();
		}
	}

	/**
	 * Reads header lines up to an empty line with boundary matching off, turning each byte into
	 * one char. Name and value are split at the first colon and trimmed, and a repeated name has
	 * its values joined with a comma.
	 */
	private HttpHeaders readHeaders()
	{
		this.lookingForBoundary = false;
		HttpHeaders headers = new HttpHeaders();
		CharBuffer headerBuffer = new CharBuffer();

		while (true)
		{
			int value = readByte();
			if (value == STREAM_END)
				throw HttpException.withMessage("Missing CR in MIME headers; found end of stream.");

			char nextChar = (char) (value & 0xFFFF);
			if (nextChar == '\r')
			{
				value = readByte();
				if (value == STREAM_END)
					throw HttpException.withMessage("Missing LF in MIME headers; found end of stream.");

				nextChar = (char) (value & 0xFFFF);
				if (nextChar != '\n')
					throw HttpException.withMessage("Missing LF after CR in MIME headers; found '" + CharFunction.toString(nextChar) + "'.");

				if (headerBuffer.getLength() == 0)
				{
					break;
				}

				String s = headerBuffer.toString();
				int index = StringFunction.indexOfChar(s, ':');
				if (index == -1)
					throw HttpException.withMessage("Missing colon in MIME headers.");

				String name = StringFunction.trim(StringFunction.slice(s, 0, index));
				String value2 = StringFunction.trim(StringFunction.slice(s, index + 1));
				String oldValue = headers.get(name);

				if (oldValue != null)
					headers.set(name, CharBuffer.join3(oldValue, ",", value2));
				else
					headers.set(name, value2);

				headerBuffer.setLength(0);
			}
			else
			{
				headerBuffer.add(nextChar);
			}
		}

		this.lookingForBoundary = true;

		return headers;
	}

	/**
	 * 返回请求的request_line,例如：POST / HTTP/1.1
	 */
	private String requestLine()
	{
		// Works like readHeaders but for one line: every byte other than CR is kept, and a CR must
		// be followed by LF.
		this.lookingForBoundary = false;
		CharBuffer headerBuffer = new CharBuffer();

		while (true)
		{
			int value = readByte();
			if (value == STREAM_END)
				throw HttpException.withMessage("Missing CR in HTTP message; found end of stream.");

			char nextChar = (char) (value & 0xFFFF);
			if (nextChar == '\r')
			{
				value = readByte();
				if (value == STREAM_END)
					throw HttpException.withMessage("Missing LF in HTTP message; found end of stream.");

				nextChar = (char) (value & 0xFFFF);
				if (nextChar != '\n')
					throw HttpException.withMessage("Missing LF after CR in HTTP message; found '" + CharFunction.toString(nextChar) + "'.");

				break;
			}
			else
			{
				headerBuffer.add(nextChar);
			}
		}

		this.lookingForBoundary = true;

		return headerBuffer.toString();
	}

	/**
	 * Consumes bytes from offset up to and including the next CRLF and returns the index just
	 * after it; a CR that is not followed by LF is an error.
	 */
	private int skipToCRLF(int offset)
	{
		this.offset = offset;
		this.lookingForBoundary = false;
		int value;

		do
		{
			value = readByte();
			if (value == STREAM_END)
				throw HttpException.withMessage("Missing CR for expected CRLF pair after multipart boundary; found end of stream.");
		}
		while ((char) (value & 0xFFFF) != '\r');

		value = readByte();
		if (value == STREAM_END)
			throw HttpException.withMessage("Missing LF for CRLF pair after multipart boundary; found end of stream.");

		char nextChar = (char) (value & 0xFFFF);
		if (nextChar != '\n')
			throw HttpException.withMessage("Missing LF for CRLF pair after multipart boundary; found " + CharFunction.unicodePlus(nextChar) + ".");

		this.lookingForBoundary = true;

		return this.offset;
	}

	/**
	 * Compares only bytes already in the buffer, so a pattern that runs past the buffered length
	 * counts as no match.
	 */
	private boolean startsWith(byte[] boundary, int offset)
	{
		int len = boundary.length;
		ByteBuffer buf = this.buffer;
		int limit = buf.getLength();

		if (offset + len <= limit)
		{
			for (int i = 0; i < len; i++)
				if (boundary[i] != buf.get(offset + i))
					return false;

			return true;
		}

		return false;
	}

	/**
	 * Shifts the bytes from offset two places to the right, copying from the end so that no byte
	 * is overwritten before it is moved, then writes CRLF at offset.
	 */
	private void insertCRLF(int offset)
	{
		ByteBuffer buffer = this.buffer;
		int length = buffer.getLength();
		buffer.setLength(length + 2);
		for (int i = length - offset - 1; i >= 0; i--)
			buffer.set(offset + i + 2, buffer.get(offset + i));

		buffer.setRange(offset, CRLF_PAIR);
	}

	/**
	 * The child shares this buffer, so the bytes it reads and any compaction it does are seen by
	 * this reader too.
	 */
	private MimeStreamReader nestedStream(String boundary, ByteStream stream)
	{
		return new MimeStreamReader(boundary, stream, this.buffer);
	}

	private static MimePart createPart(HttpHeaders headers, boolean request, boolean response, String statusText, String contentID, boolean multipart, String requestURI, String httpMethod, MimeStreamReader content, int statusCode)
	{
		MimePart mimePart = new MimePart();
		mimePart.setHeaders(headers);
		mimePart.setRequest(request);
		mimePart.setResponse(response);
		mimePart.setStatusText(statusText);
		mimePart.setContentID(contentID);
		mimePart.setMultipart(multipart);
		mimePart.setRequestURI(requestURI);
		mimePart.setHttpMethod(httpMethod);
		mimePart.setContent(content);
		mimePart.setStatusCode(statusCode);
		return mimePart;
	}
}

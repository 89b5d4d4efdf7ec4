/*
 * Writes a multipart/mixed body to a byte stream. Each writePart call writes a delimiter and the
 * part's MIME headers, and for HTTP parts also the request or status line and that message's
 * headers. The caller then writes the part body through writeBinary or writeByte, and close writes
 * the closing delimiter. A multipart part gets a fresh boundary and an inner writer on the same
 * stream, reached through nestedStream; closing that inner writer writes its own closing delimiter
 * to the shared stream.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.ASCII;
import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UTF8;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.ByteStream;
import com.sap.xscript.data.GuidValue;
import com.sap.xscript.data.StringMap;

public class MimeStreamWriter extends ByteStream
{
	private static final String APPLICATION_HTTP = "application/http";
	private static final String BINARY_ENCODING = "binary";
	private static final String CONTENT_ID = "Content-ID";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
	private static final String MULTIPART_MIXED = "multipart/mixed";

	/**
	 * Delimiter written before each part: CRLF, dashes, boundary, CRLF.
	 */
	private byte[] nextBoundary = new byte[0];
	/**
	 * Closing delimiter, written once by close.
	 */
	private byte[] lastBoundary = new byte[0];
	private ByteStream stream = ByteStream.empty;
	private MimeStreamWriter innerStream;
	/**
	 * Number of parts written so far; writePart uses it to tell the first part from the rest.
	 */
	private int partCount = 0;
	/**
	 * Makes close write the closing delimiter only once, however often close is called.
	 */
	private boolean closed = false;

	private MimeStreamWriter(String boundary, ByteStream stream)
	{
		this.nextBoundary = StringFunction.toBinary(CharBuffer.join3("\r\n--", boundary, "\r\n"));
		this.lastBoundary = StringFunction.toBinary(CharBuffer.join3("\r\n--", boundary, "--"));
		this.stream = stream;
	}

	public static MimeStreamWriter newMultipart(String boundary, ByteStream stream)
	{
		return new MimeStreamWriter(boundary, stream);
	}

	@Override
	public void close()
	{
		if (!this.closed)
		{
			this.writeBinary(this.lastBoundary);
			this.closed = true;
		}
	}

	@Override
	public void writeBinary(byte[] bytes)
	{
		this.stream.writeBinary(bytes);
	}

	@Override
	public void writeByte(byte value)
	{
		this.stream.writeByte(value);
	}

	public MimeStreamWriter nestedStream()
	{
		return this.getInnerStream();
	}

	public void writePart(MimePart part)
	{
		if (++this.partCount == 1)
		{
			this.writeBinary(BinaryFunction.slice(this.nextBoundary, 2));//第一个边界去掉\r\n
		}
		else
		{
			this.writeBinary(this.nextBoundary);//非第一个边界使用完整边界
		}

		if (part.isMultipart())
		{
			// The sub-boundary is "C_" plus a random GUID in upper case, so each nested body gets
			// a new boundary.
			String subBoundary = CharBuffer.join2("C_", StringFunction.toUpperCase(GuidValue.random().toString32()));
			// The inner writer shares this writer's stream and replaces any earlier inner writer.
			this.setInnerStream(new MimeStreamWriter(subBoundary, this.stream));
			HttpHeaders headers = new HttpHeaders().with(CONTENT_TYPE, CharBuffer.join3(MULTIPART_MIXED, "; boundary=", subBoundary));
			this.writeHeaders(headers);
		}
		else if (part.isRequest())
		{
			String contentID = part.getContentID();
			HttpHeaders headers = new HttpHeaders().with(CONTENT_TYPE, APPLICATION_HTTP).with(CONTENT_TRANSFER_ENCODING, BINARY_ENCODING);
			if (contentID != null)
				headers.set(CONTENT_ID, contentID);

			this.writeHeaders(headers);
			// Request line made of the method, the URI and a fixed HTTP/1.1, for example "GET
			// /items HTTP/1.1".
			String requestLine = CharBuffer.join4(part.getHttpMethod(), " ", part.getRequestURI(), " HTTP/1.1");
			this.writeLine(requestLine);
			this.writeHeaders(part.getHeaders());
		}
		else if (part.isResponse())
		{
			String contentID = part.getContentID();
			HttpHeaders headers = new HttpHeaders().with(CONTENT_TYPE, APPLICATION_HTTP).with(CONTENT_TRANSFER_ENCODING, BINARY_ENCODING);
			if (contentID != null)
				headers.set(CONTENT_ID, contentID);

			this.writeHeaders(headers);
			// Only the code is taken from the part; the reason phrase comes from
			// HttpStatusText.forCode.
			this.writeStatus(part.getStatusCode());
			this.writeHeaders(part.getHeaders());
		}
		else
		{
			// A part must be multipart, a request or a response.
			throw new UndefinedException();
		}
	}

	private MimeStreamWriter getInnerStream()
	{
		return CheckProperty.isDefined(this, "innerStream", this.innerStream);
	}

	private void setInnerStream(MimeStreamWriter value)
	{
		this.innerStream = value;
	}

	/**
	 * Writes entries in sorted order as "name: value" lines, leaves out Accept-Encoding in any
	 * letter case, and ends the block with a blank line.
	 */
	private void writeHeaders(HttpHeaders headers)
	{
		CharBuffer text = new CharBuffer();
		StringMap.EntryList nameValueList = headers.sortedEntries();

		for (int pair = 0, pairsLength = nameValueList.length(); pair < pairsLength; pair++)
		{
			StringMap.Entry nameValue = nameValueList.get(pair);
			String name = nameValue.getKey();
			String value = nameValue.getValue();
			if (!StringFunction.equalsIgnoreCase(name, "Accept-Encoding"))
			{
				text.append(name);
				text.append(": ");
				text.append(value);
				text.append("\r\n");
			}
		}

		text.append("\r\n");
		byte[] data = ASCII.fromBinary(UTF8.toBinary(text.toString()));
		this.writeBinary(data);
	}

	private void writeLine(String line)
	{
		byte[] data = ASCII.fromBinary(UTF8.toBinary(CharBuffer.join2(line, "\r\n")));
		this.writeBinary(data);
	}

	private void writeStatus(int statusCode)
	{
		String statusText = HttpStatusText.forCode(statusCode);
		this.writeLine(CharBuffer.join3(CharBuffer.join2("HTTP/1.1 ", IntFunction.toString(statusCode)), " ", statusText));
	}
}

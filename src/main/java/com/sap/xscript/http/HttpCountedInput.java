/*
 * Wraps an InputStream and adds the number of bytes actually read to a MutableLong supplied by the
 * caller, who keeps it to track how much was consumed. close closes the wrapped stream once and
 * drops it, so any later read throws IOException.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.MutableLong;

import java.io.IOException;
import java.io.InputStream;

class HttpCountedInput extends InputStream
{
	private InputStream _input;
	private MutableLong _count;

	public HttpCountedInput(InputStream input, MutableLong count)
	{
		_input = input;
		_count = count;
	}

	private InputStream myInput() throws IOException
	{
		if (_input == null)
			throw new IOException("stream is closed");

		return _input;
	}

	public void close() throws IOException
	{
		if (_input != null)
		{
			_input.close();
			_input = null;
		}
	}

	public int read() throws IOException
	{
		final InputStream input = myInput();
		final int b = input.read();

		// End of stream (-1) is not counted.
		if (b != -1)
			_count.add(1L);

		return b;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		final InputStream input = myInput();
		final int n = input.read(buffer, offset, length);

		// Only positive results are added; -1 at end of stream and 0 for a zero-length request
		// leave the count unchanged.
		if (n > 0)
			_count.add(n);

		return n;
	}

	private HttpCountedInput()
	{
	}
}

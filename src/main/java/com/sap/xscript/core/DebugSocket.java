/*
 * Opens a plain TCP connection and keeps its output stream, so each send writes and flushes its
 * bytes at once. close closes the socket together with that stream. send and close swallow
 * IOException; only open reports a failure.
 */
package com.sap.xscript.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A TCP connection that DebugConsole sends its log text to.
 */
public class DebugSocket
{
	private final Socket socket;
	private final OutputStream output;

	private DebugSocket(Socket socket) throws IOException
	{
		this.socket = socket;
		// The stream is fetched once here, so a stream that cannot be obtained makes open fail
		// rather than a later send.
		this.output = socket.getOutputStream();
	}

	/**
	 * Connects to host and port; a failure throws RuntimeIOException.
	 */
	public static DebugSocket open(String host, int port)
	{
		try
		{
			return new DebugSocket(new Socket(host, port));
		}
		catch (IOException ex)
		{
			throw new RuntimeIOException(ex);
		}
	}

	/**
	 * Errors while closing are ignored.
	 */
	public void close()
	{
		try
		{
			socket.close();
		}
		catch (IOException ex)
		{
			Ignore.valueOf_any(ex);
		}
	}

	/**
	 * Like DebugWriter, a failed send is ignored, so logging never throws.
	 */
	public void send(byte[] data)
	{
		try
		{
			output.write(data);
			output.flush();
		}
		catch (IOException ex)
		{
			Ignore.valueOf_any(ex);
		}
	}
}

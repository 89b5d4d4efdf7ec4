/*
 * Compresses and expands whole byte arrays in memory with the gzip format of java.util.zip. Every
 * IOException is turned into the unchecked RuntimeIOException.
 */
package com.sap.xscript.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class DataCompression
{
	/**
	 * Expands gzip data; data that is not gzip throws RuntimeIOException.
	 */
	public static byte[] gunzip(byte[] data)
	{
		try (GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(data)))
		{
			return input.readAllBytes();
		}
		catch (IOException ex)
		{
			throw new RuntimeIOException(ex);
		}
	}

	public static byte[] gzip(byte[] data)
	{
		// The initial capacity is only a guess that the buffer grows past as needed; for example,
		// 100 input bytes start it at 82.
		ByteArrayOutputStream output = new ByteArrayOutputStream(data.length / 2 + 32);
		try (GZIPOutputStream zip = new GZIPOutputStream(output))
		{
			zip.write(data);
		}
		catch (IOException ex)
		{
			throw new RuntimeIOException(ex);
		}
		// The bytes are read only after the try block has closed the gzip stream. Closing writes
		// the final deflate block and the gzip trailer, so reading earlier would give incomplete
		// data.
		return output.toByteArray();
	}

	/**
	 * True: java.util.zip is always there.
	 */
	public static boolean gzipAvailable()
	{
		return true;
	}
}

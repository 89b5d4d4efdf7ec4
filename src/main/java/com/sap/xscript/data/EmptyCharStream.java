/*
 * A character stream with no content and no metadata. readChar reports end of stream (-1) at once,
 * the metadata getters return null, and each setter throws the ImmutableException from
 * immutable().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.ImmutableException;

class EmptyCharStream extends CharStream {

	public String getEntityTag()
	{
		return null;
	}

	public String getFileName()
	{
		return null;
	}

	public String getMediaType()
	{
		return null;
	}

	public ImmutableException immutable()
	{
		return ImmutableException.withMessage("CharStream.empty");
	}

	public int readChar()
	{
		return -1;
	}

	public void setEntityTag(String value)
	{
		// The value is discarded through Ignore before the throw.
		Ignore.valueOf_nullableString(value);
		throw immutable();
	}

	public void setFileName(String value)
	{
		Ignore.valueOf_nullableString(value);
		throw immutable();
	}

	public void setMediaType(String value)
	{
		Ignore.valueOf_nullableString(value);
		throw immutable();
	}
}

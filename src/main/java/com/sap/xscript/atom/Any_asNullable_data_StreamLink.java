/*
 * Narrows an untyped value to StreamLink for callers that accept a missing value. The abstract
 * class only hosts this static helper and cannot be instantiated directly.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_StreamLink
{
	/**
	 * null passes through as null; any other value that is not a StreamLink throws.
	 */
	public static com.sap.xscript.data.StreamLink cast(Object value)
	{
		if (value == null)
			return null;
		if (value instanceof com.sap.xscript.data.StreamLink)
			return (com.sap.xscript.data.StreamLink)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.StreamLink");
	}
}

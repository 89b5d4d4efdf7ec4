/*
 * Narrows an untyped value to StreamLink with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_StreamLink
{
	/**
	 * null is not an instance of StreamLink, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.StreamLink cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.StreamLink)
			return (com.sap.xscript.data.StreamLink)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.StreamLink");
	}
}

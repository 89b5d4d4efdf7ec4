/*
 * Narrows an Object to GeographyMultiLineString. The instanceof guard runs before the cast, so any
 * mismatch surfaces as CastException carrying the value and the expected type's name.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyMultiLineString
{
	/**
	 * null is not an instance of GeographyMultiLineString, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeographyMultiLineString cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeographyMultiLineString)
			return (com.sap.xscript.data.GeographyMultiLineString)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyMultiLineString");
	}
}

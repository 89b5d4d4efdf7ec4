/*
 * Narrows an Object to GeometryMultiLineString. The type guard precedes the cast, so any mismatch
 * arrives as CastException carrying the value and the target type's full name.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryMultiLineString
{
	/**
	 * null is not an instance of GeometryMultiLineString, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeometryMultiLineString cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeometryMultiLineString)
			return (com.sap.xscript.data.GeometryMultiLineString)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryMultiLineString");
	}
}

/*
 * Narrows an Object to GeometryLineString. Checking before casting means a wrong value is reported
 * as CastException naming the expected type, never as ClassCastException.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryLineString
{
	/**
	 * null is not an instance of GeometryLineString, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeometryLineString cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeometryLineString)
			return (com.sap.xscript.data.GeometryLineString)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryLineString");
	}
}

/*
 * Narrows an Object to GeographyLineString. Checking before casting means a mismatch is raised as
 * CastException with the full target name, never as ClassCastException.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyLineString
{
	/**
	 * null is not an instance of GeographyLineString, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeographyLineString cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeographyLineString)
			return (com.sap.xscript.data.GeographyLineString)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyLineString");
	}
}

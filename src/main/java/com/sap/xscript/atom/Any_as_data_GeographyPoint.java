/*
 * Narrows an Object to GeographyPoint. The guard runs before the cast, so a mismatch surfaces as
 * CastException naming the expected type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyPoint
{
	/**
	 * null is not an instance of GeographyPoint, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeographyPoint cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeographyPoint)
			return (com.sap.xscript.data.GeographyPoint)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyPoint");
	}
}

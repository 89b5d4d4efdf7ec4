/*
 * Narrows an Object to GeographyMultiPolygon. The instanceof check comes first, so a mismatch
 * raises CastException with the target's full name instead of ClassCastException.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyMultiPolygon
{
	/**
	 * null is not an instance of GeographyMultiPolygon, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeographyMultiPolygon cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeographyMultiPolygon)
			return (com.sap.xscript.data.GeographyMultiPolygon)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyMultiPolygon");
	}
}

/*
 * Narrows an Object to GeometryMultiPolygon. The type test comes before the cast, so a mismatch
 * surfaces as CastException with the expected type's full name attached.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryMultiPolygon
{
	/**
	 * null is not an instance of GeometryMultiPolygon, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeometryMultiPolygon cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeometryMultiPolygon)
			return (com.sap.xscript.data.GeometryMultiPolygon)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryMultiPolygon");
	}
}

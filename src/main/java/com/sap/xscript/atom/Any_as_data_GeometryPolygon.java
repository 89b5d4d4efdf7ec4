/*
 * Narrows an Object to GeometryPolygon. The instanceof test runs first, so a wrong value is
 * reported through CastException with the target name.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeometryPolygon
{
	/**
	 * null is not an instance of GeometryPolygon, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeometryPolygon cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeometryPolygon)
			return (com.sap.xscript.data.GeometryPolygon)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeometryPolygon");
	}
}

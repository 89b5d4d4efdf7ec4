/*
 * Narrows an Object to GeographyPolygon. The type is tested before casting, so a wrong value
 * yields CastException carrying the value and the target name.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GeographyPolygon
{
	/**
	 * null is not an instance of GeographyPolygon, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GeographyPolygon cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GeographyPolygon)
			return (com.sap.xscript.data.GeographyPolygon)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GeographyPolygon");
	}
}

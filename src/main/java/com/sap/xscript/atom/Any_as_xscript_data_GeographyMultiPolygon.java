/*
 * Narrows an arbitrary object to GeographyMultiPolygon and fails with a CastException when the
 * object is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyMultiPolygon;

abstract class Any_as_xscript_data_GeographyMultiPolygon
{
	public static GeographyMultiPolygon cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws here.
		if (obj instanceof GeographyMultiPolygon)
		{
			return (GeographyMultiPolygon)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeographyMultiPolygon");
	}
}

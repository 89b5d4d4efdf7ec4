/*
 * Narrows an arbitrary object to GeometryMultiPolygon and fails with a CastException when the
 * object is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryMultiPolygon;

abstract class Any_as_xscript_data_GeometryMultiPolygon
{
	public static GeometryMultiPolygon cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws here.
		if (obj instanceof GeometryMultiPolygon)
		{
			return (GeometryMultiPolygon)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeometryMultiPolygon");
	}
}

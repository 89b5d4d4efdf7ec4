/*
 * Narrows an arbitrary object to GeometryPolygon and fails with a CastException when the object is
 * of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryPolygon;

abstract class Any_as_xscript_data_GeometryPolygon
{
	public static GeometryPolygon cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws.
		if (obj instanceof GeometryPolygon)
		{
			return (GeometryPolygon)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeometryPolygon");
	}
}

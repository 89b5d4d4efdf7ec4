/*
 * Narrows an arbitrary object to GeographyPolygon and fails with a CastException when the object
 * is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyPolygon;

abstract class Any_as_xscript_data_GeographyPolygon
{
	public static GeographyPolygon cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws.
		if (obj instanceof GeographyPolygon)
		{
			return (GeographyPolygon)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeographyPolygon");
	}
}

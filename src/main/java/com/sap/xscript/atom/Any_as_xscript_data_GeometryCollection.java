/*
 * Narrows an arbitrary object to GeometryCollection and fails with a CastException when the object
 * is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryCollection;

abstract class Any_as_xscript_data_GeometryCollection
{
	public static GeometryCollection cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws here.
		if (obj instanceof GeometryCollection)
		{
			return (GeometryCollection)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeometryCollection");
	}
}

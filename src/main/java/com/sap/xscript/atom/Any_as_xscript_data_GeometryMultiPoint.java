/*
 * Narrows an arbitrary object to GeometryMultiPoint and fails with a CastException when the object
 * is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryMultiPoint;

abstract class Any_as_xscript_data_GeometryMultiPoint
{
	public static GeometryMultiPoint cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws here.
		if (obj instanceof GeometryMultiPoint)
		{
			return (GeometryMultiPoint)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeometryMultiPoint");
	}
}

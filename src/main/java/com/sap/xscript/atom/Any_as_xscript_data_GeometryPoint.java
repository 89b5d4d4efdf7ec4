/*
 * Narrows an arbitrary object to GeometryPoint and fails with a CastException when the object is
 * of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryPoint;

abstract class Any_as_xscript_data_GeometryPoint
{
	public static GeometryPoint cast(Object obj)
	{
		// A null argument fails instanceof, so null input throws.
		if (obj instanceof GeometryPoint)
		{
			return (GeometryPoint)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeometryPoint");
	}
}

/*
 * Narrows any object to GeographyPoint, returning it when it matches and otherwise throwing
 * CastException that names the target type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyPoint;

abstract class Any_as_xscript_data_GeographyPoint
{
	public static GeographyPoint cast(Object obj)
	{
		// Null input fails instanceof and ends in CastException.
		if (obj instanceof GeographyPoint)
		{
			// The same reference comes back; a Java cast makes no copy or conversion.
			return (GeographyPoint)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeographyPoint");
	}
}

/*
 * Narrows an arbitrary object to GeographyMultiPoint and fails with a CastException when the
 * object is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyMultiPoint;

abstract class Any_as_xscript_data_GeographyMultiPoint
{
	public static GeographyMultiPoint cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws here.
		if (obj instanceof GeographyMultiPoint)
		{
			return (GeographyMultiPoint)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeographyMultiPoint");
	}
}

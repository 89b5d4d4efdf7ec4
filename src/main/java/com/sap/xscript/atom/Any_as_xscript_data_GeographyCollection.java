/*
 * Narrows an arbitrary object to GeographyCollection and fails with a CastException when the
 * object is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyCollection;

abstract class Any_as_xscript_data_GeographyCollection
{
	public static GeographyCollection cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws here.
		if (obj instanceof GeographyCollection)
		{
			return (GeographyCollection)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeographyCollection");
	}
}

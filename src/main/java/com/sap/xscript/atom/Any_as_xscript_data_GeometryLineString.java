/*
 * Narrows an arbitrary object to GeometryLineString and fails with a CastException when the object
 * is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryLineString;

abstract class Any_as_xscript_data_GeometryLineString
{
	public static GeometryLineString cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws here.
		if (obj instanceof GeometryLineString)
		{
			return (GeometryLineString)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeometryLineString");
	}
}

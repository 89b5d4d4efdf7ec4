/*
 * Narrows an arbitrary object to GeometryMultiLineString and fails with a CastException when the
 * object is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryMultiLineString;

abstract class Any_as_xscript_data_GeometryMultiLineString
{
	public static GeometryMultiLineString cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws, not returns null.
		if (obj instanceof GeometryMultiLineString)
		{
			return (GeometryMultiLineString)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeometryMultiLineString");
	}
}

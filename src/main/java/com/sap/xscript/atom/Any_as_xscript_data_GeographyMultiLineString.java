/*
 * Narrows an arbitrary object to GeographyMultiLineString and fails with a CastException when the
 * object is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyMultiLineString;

abstract class Any_as_xscript_data_GeographyMultiLineString
{
	public static GeographyMultiLineString cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws, not returns null.
		if (obj instanceof GeographyMultiLineString)
		{
			return (GeographyMultiLineString)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeographyMultiLineString");
	}
}

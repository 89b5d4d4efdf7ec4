/*
 * Narrows an arbitrary object to GeographyLineString and fails with a CastException when the
 * object is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyLineString;

abstract class Any_as_xscript_data_GeographyLineString
{
	public static GeographyLineString cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws here.
		if (obj instanceof GeographyLineString)
		{
			return (GeographyLineString)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.GeographyLineString");
	}
}

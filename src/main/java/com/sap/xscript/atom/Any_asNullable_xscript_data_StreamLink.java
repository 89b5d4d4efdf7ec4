/*
 * Narrows an arbitrary object to StreamLink and fails with a CastException when the object is of
 * another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.StreamLink;

abstract class Any_asNullable_xscript_data_StreamLink
{
	public static StreamLink cast(Object obj)
	{
		// A null argument is returned as null instead of failing.
		if (obj == null)
			return null;

		if (obj instanceof StreamLink)
		{
			return (StreamLink)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.StreamLink");
	}
}

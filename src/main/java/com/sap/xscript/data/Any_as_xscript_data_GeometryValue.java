/*
 * Narrows value_in to GeometryValue if it is an instance; otherwise, null included, throws the
 * exception CastException.cannotCast builds from it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

/** Generated function cast **/
abstract class Any_as_xscript_data_GeometryValue
{
	public static com.sap.xscript.data.GeometryValue cast(Object value_in)
	{
		if (value_in instanceof com.sap.xscript.data.GeometryValue)
		{
			return ((com.sap.xscript.data.GeometryValue)value_in);
		}
		throw CastException.cannotCast(value_in, "com.sap.xscript.data.GeometryValue");
	}
}

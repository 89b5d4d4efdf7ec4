/*
 * Returns value_in as a GuidValue if it is one; null and every other value throw the exception
 * made by CastException.cannotCast.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

/** Generated function cast **/
abstract class Any_as_xscript_data_GuidValue
{
	public static com.sap.xscript.data.GuidValue cast(Object value_in)
	{
		if (value_in instanceof com.sap.xscript.data.GuidValue)
		{
			return ((com.sap.xscript.data.GuidValue)value_in);
		}
		throw CastException.cannotCast(value_in, "com.sap.xscript.data.GuidValue");
	}
}

/*
 * Narrows value_in to StringValue when it is an instance; otherwise, null included, throws the
 * exception CastException.cannotCast builds from it and the class name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

/** Generated function cast **/
abstract class Any_as_xscript_data_StringValue
{
	public static com.sap.xscript.data.StringValue cast(Object value_in)
	{
		if (value_in instanceof com.sap.xscript.data.StringValue)
		{
			return ((com.sap.xscript.data.StringValue)value_in);
		}
		throw CastException.cannotCast(value_in, "com.sap.xscript.data.StringValue");
	}
}

/*
 * Checked cast to MapFromString: the value is returned as is when it is one, otherwise, null
 * included, a CastException naming the target type is thrown.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.MapFromString;

abstract class Any_as_core_MapFromString
{
	public static MapFromString cast(Object value)
	{
		if (value instanceof MapFromString)
		{
			return (MapFromString)value;
		}
		
		throw CastException.cannotCast(value, "com.sap.xscript.core.MapFromString");
	}	
}

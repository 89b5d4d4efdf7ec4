/*
 * Static-only checked downcast from Object to ActionObject, with no null result ever returned.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.ActionObject;

abstract class Any_as_core_ActionObject
{
	public static ActionObject cast(Object value)
	{
		// Subtypes also pass; the same reference comes back, not a copy.
		if (value instanceof ActionObject)
		{
			return (ActionObject)value;
		}
		
		// Null or any other type throws CastException naming the expected type.
		throw CastException.cannotCast(value, "com.sap.xscript.core.ActionObject");
	}	
}

/*
 * Narrows any value to UntypedSet or throws a CastException naming that type; a null value fails
 * the instanceof test and throws as well.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.UntypedSet;

abstract class Any_as_core_UntypedSet
{
	public static UntypedSet cast(Object value)
	{
		if (value instanceof UntypedSet)
		{
			return (UntypedSet)value;
		}
		
		throw CastException.cannotCast(value, "com.sap.xscript.core.UntypedSet");
	}	
}

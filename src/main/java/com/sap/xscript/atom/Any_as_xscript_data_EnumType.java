/*
 * Casts any object to EnumType, returning the same object when it already is one and throwing
 * CastException for anything else.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EnumType;

abstract class Any_as_xscript_data_EnumType
{
	public static EnumType cast(Object obj)
	{
		// Null input fails instanceof and throws CastException.
		if (obj instanceof EnumType)
		{
			return (EnumType)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.EnumType");
	}
}

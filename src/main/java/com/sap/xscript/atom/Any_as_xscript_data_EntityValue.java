/*
 * Narrows an arbitrary object to EntityValue and fails with a CastException when the object is of
 * another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityValue;

abstract class Any_as_xscript_data_EntityValue
{
	public static EntityValue cast(Object obj)
	{
		// A null argument fails instanceof, so null input throws.
		if (obj instanceof EntityValue)
		{
			return (EntityValue)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.EntityValue");
	}
}

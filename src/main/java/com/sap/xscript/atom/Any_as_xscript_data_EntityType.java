/*
 * Narrows an arbitrary object to EntityType and fails with a CastException when the object is of
 * another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityType;

abstract class Any_as_xscript_data_EntityType
{
	public static EntityType cast(Object obj)
	{
		// Null fails instanceof and so throws.
		if (obj instanceof EntityType)
		{
			return (EntityType)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.EntityType");
	}
}

package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntityType
{
	/**
	 * null is not an instance of EntityType, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.EntityType cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.EntityType)
			return (com.sap.xscript.data.EntityType)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.EntityType");
	}
}

/*
 * Narrows an Object to EntityValue. The instanceof guard means the cast itself never fails;
 * mismatches go through CastException with the target name.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EntityValue
{
	/**
	 * null is not an instance of EntityValue, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.EntityValue cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.EntityValue)
			return (com.sap.xscript.data.EntityValue)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.EntityValue");
	}
}

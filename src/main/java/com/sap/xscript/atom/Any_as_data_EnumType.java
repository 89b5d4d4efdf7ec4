package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_EnumType
{
	/**
	 * null is not an instance of EnumType, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.EnumType cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.EnumType)
			return (com.sap.xscript.data.EnumType)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.EnumType");
	}
}

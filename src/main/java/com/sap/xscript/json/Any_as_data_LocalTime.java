/*
 * Narrows an untyped value to LocalTime with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_LocalTime
{
	/**
	 * null is not an instance of LocalTime, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.LocalTime cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.LocalTime)
			return (com.sap.xscript.data.LocalTime)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.LocalTime");
	}
}

/*
 * Narrows an untyped value to FloatValue with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_FloatValue
{
	/**
	 * null is not an instance of FloatValue, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.FloatValue cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.FloatValue)
			return (com.sap.xscript.data.FloatValue)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.FloatValue");
	}
}

/*
 * Narrows an untyped value to DoubleValue with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_DoubleValue
{
	/**
	 * null is not an instance of DoubleValue, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.DoubleValue cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.DoubleValue)
			return (com.sap.xscript.data.DoubleValue)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.DoubleValue");
	}
}

/*
 * Narrows an untyped value to ComplexValue with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ComplexValue
{
	/**
	 * null is not an instance of ComplexValue, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.ComplexValue cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.ComplexValue)
			return (com.sap.xscript.data.ComplexValue)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexValue");
	}
}

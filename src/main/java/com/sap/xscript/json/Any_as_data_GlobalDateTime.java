/*
 * Narrows an untyped value to GlobalDateTime with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_GlobalDateTime
{
	/**
	 * null is not an instance of GlobalDateTime, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.GlobalDateTime cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.GlobalDateTime)
			return (com.sap.xscript.data.GlobalDateTime)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.GlobalDateTime");
	}
}

package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ComplexType
{
	/**
	 * null is not an instance of ComplexType, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.ComplexType cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.ComplexType)
			return (com.sap.xscript.data.ComplexType)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexType");
	}
}

/*
 * Narrows an Object to ComplexValueList. The check comes before the cast, so a wrong value
 * surfaces as CastException naming the expected type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_ComplexValueList
{
	/**
	 * null is not an instance of ComplexValueList, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.ComplexValueList cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.ComplexValueList)
			return (com.sap.xscript.data.ComplexValueList)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexValueList");
	}
}

/*
 * Narrows an untyped value to Property with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the qualified type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_asNullable_data_Property
{
	/**
	 * null passes through as null; any other value that is not a Property throws.
	 */
	public static com.sap.xscript.data.Property cast(Object value)
	{
		if (value == null)
			return null;
		if (value instanceof com.sap.xscript.data.Property)
			return (com.sap.xscript.data.Property)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.Property");
	}
}

/*
 * Narrows an untyped value to LocalDateTime with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_LocalDateTime
{
	/**
	 * null is not an instance of LocalDateTime, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.LocalDateTime cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.LocalDateTime)
			return (com.sap.xscript.data.LocalDateTime)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.LocalDateTime");
	}
}

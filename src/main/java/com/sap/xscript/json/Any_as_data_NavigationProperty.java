/*
 * Narrows an untyped value to NavigationProperty with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the qualified type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_data_NavigationProperty
{
	/**
	 * null is not an instance of NavigationProperty, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.data.NavigationProperty cast(Object value)
	{
		if (value instanceof com.sap.xscript.data.NavigationProperty)
			return (com.sap.xscript.data.NavigationProperty)value;

		throw CastException.cannotCast(value, "com.sap.xscript.data.NavigationProperty");
	}
}

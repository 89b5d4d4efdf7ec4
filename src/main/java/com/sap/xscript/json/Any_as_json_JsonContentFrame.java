/*
 * Narrows an untyped value to JsonContentFrame with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonContentFrame
{
	/**
	 * null is not an instance of JsonContentFrame, so it throws like any other mismatch.
	 */
	public static JsonContentFrame cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonContentFrame)
			return (com.sap.xscript.json.JsonContentFrame)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonContentFrame");
	}
}

/*
 * Narrows an untyped value to JsonElementFrame with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonElementFrame
{
	/**
	 * null is not an instance of JsonElementFrame, so it throws like any other mismatch.
	 */
	public static JsonElementFrame cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonElementFrame)
			return (com.sap.xscript.json.JsonElementFrame)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonElementFrame");
	}
}

/*
 * Narrows an untyped value to JsonBooleanToken with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonBooleanToken
{
	/**
	 * null is not an instance of JsonBooleanToken, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.json.JsonBooleanToken cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonBooleanToken)
			return (com.sap.xscript.json.JsonBooleanToken)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonBooleanToken");
	}
}

/*
 * Narrows an untyped value to JsonNumberToken with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the type name.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonNumberToken
{
	/**
	 * null is not an instance of JsonNumberToken, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.json.JsonNumberToken cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonNumberToken)
			return (com.sap.xscript.json.JsonNumberToken)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonNumberToken");
	}
}

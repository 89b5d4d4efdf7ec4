/*
 * Narrows an untyped object to JsonStringToken, returning a matching instance unchanged and
 * otherwise raising a CastException that names the expected class.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonStringToken
{
	/**
	 * null is not an instance of JsonStringToken, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.json.JsonStringToken cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonStringToken)
			return (com.sap.xscript.json.JsonStringToken)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonStringToken");
	}
}

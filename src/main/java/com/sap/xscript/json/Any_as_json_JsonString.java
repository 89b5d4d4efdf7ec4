/*
 * Narrows an untyped object to JsonString: a matching instance comes back as the same reference,
 * and anything else raises a CastException naming the expected class.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_json_JsonString
{
	/**
	 * null is not an instance of JsonString, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.json.JsonString cast(Object value)
	{
		if (value instanceof com.sap.xscript.json.JsonString)
			return (com.sap.xscript.json.JsonString)value;

		throw CastException.cannotCast(value, "com.sap.xscript.json.JsonString");
	}
}

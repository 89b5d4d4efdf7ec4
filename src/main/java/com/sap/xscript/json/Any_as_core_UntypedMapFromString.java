/*
 * Narrows an untyped value to UntypedMapFromString with one instanceof test, throwing what
 * CastException.cannotCast returns for the value and the qualified type name on a mismatch.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

abstract class Any_as_core_UntypedMapFromString
{
	/**
	 * null is not an instance of UntypedMapFromString, so it throws like any other mismatch.
	 */
	public static com.sap.xscript.core.UntypedMapFromString cast(Object value)
	{
		if (value instanceof com.sap.xscript.core.UntypedMapFromString)
			return (com.sap.xscript.core.UntypedMapFromString)value;

		throw CastException.cannotCast(value, "com.sap.xscript.core.UntypedMapFromString");
	}
}

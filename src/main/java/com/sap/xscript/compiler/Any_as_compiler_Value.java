/*
 * Narrows an untyped object to Value, throwing a CastException for any other value, including
 * null.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_compiler_Value
{
	// STATIC

	public static Value cast(Object value)
	{
		if (value instanceof Value) {
			return (Value) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.Value");
	}
}

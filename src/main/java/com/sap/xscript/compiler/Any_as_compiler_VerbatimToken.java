/*
 * Casts an untyped object to VerbatimToken. Since `instanceof` is false for null, null also raises
 * a CastException.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_compiler_VerbatimToken
{
	// STATIC

	public static VerbatimToken cast(Object value)
	{
		if (value instanceof VerbatimToken) {
			return (VerbatimToken) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.VerbatimToken");
	}
}

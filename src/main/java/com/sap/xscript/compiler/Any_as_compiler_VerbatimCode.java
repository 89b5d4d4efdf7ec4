/*
 * Casts an untyped object to VerbatimCode. Since `instanceof` is false for null, null also raises
 * a CastException.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_compiler_VerbatimCode
{
	// STATIC

	public static VerbatimCode cast(Object value)
	{
		if (value instanceof VerbatimCode) {
			return (VerbatimCode) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.VerbatimCode");
	}
}

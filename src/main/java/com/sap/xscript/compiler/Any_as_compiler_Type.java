/*
 * Narrows an untyped object to Type, throwing a CastException for any other value, including null.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_compiler_Type
{
	// STATIC

	public static Type cast(Object value)
	{
		if (value instanceof Type) {
			return (Type) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.Type");
	}
}

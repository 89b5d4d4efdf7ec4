/*
 * Returns the argument as an UnsignedShort when it already is one. For anything else, null
 * included, `instanceof` fails and a CastException is thrown.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.UnsignedShort;

abstract class Any_as_compiler_UnsignedShort
{
	// STATIC

	public static UnsignedShort cast(Object value)
	{
		if (value instanceof UnsignedShort) {
			return (UnsignedShort) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.UnsignedShort");
	}
}

/*
 * Returns the argument as an UnsignedByte when it already is one. For anything else, null
 * included, `instanceof` fails and a CastException is thrown.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.UnsignedByte;

abstract class Any_as_compiler_UnsignedByte
{
	// STATIC

	public static UnsignedByte cast(Object value)
	{
		if (value instanceof UnsignedByte) {
			return (UnsignedByte) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.UnsignedByte");
	}
}

/*
 * Casts an untyped object to the nested TypeMap.Entry type. Null or any other class raises a
 * CastException.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_compiler_TypeMap_Entry
{
	// STATIC

	public static TypeMap.Entry cast(Object value)
	{
		if (value instanceof TypeMap.Entry) {
			return (TypeMap.Entry) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.TypeMap.Entry");
	}
}

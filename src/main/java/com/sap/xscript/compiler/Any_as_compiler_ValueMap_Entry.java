/*
 * Casts an untyped object to the nested ValueMap.Entry type. Null or any other class raises a
 * CastException.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CastException;

abstract class Any_as_compiler_ValueMap_Entry
{
	// STATIC

	public static ValueMap.Entry cast(Object value)
	{
		if (value instanceof ValueMap.Entry) {
			return (ValueMap.Entry) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.compiler.ValueMap.Entry");
	}
}

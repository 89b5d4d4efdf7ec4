/*
 * Narrows an untyped object to the core MutableInt type for the xml package; a non-matching value
 * raises CastException naming the full class.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.MutableInt;

abstract class Any_as_core_MutableInt
{
	// STATIC

	public static MutableInt cast(Object value)
	{
		// Null fails the instanceof test, so a null value also throws.
		if (value instanceof MutableInt) {
			return (MutableInt) value;
		}

		throw CastException.cannotCast(value, "com.sap.xscript.core.MutableInt");
	}
}

/*
 * Turns a boxed Short that may be null into a primitive, giving the supplied fallback, or zero,
 * when it is null.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.NullableShort;

abstract class ShortDefault
{
	public static short ifNull(Short value, short defaultValue)
	{
		if (value == null)
			return defaultValue;

		return NullableShort.getValue(value);
	}
	public static short zeroIfNull(Short value) { return ifNull(value, (short) 0); }
}

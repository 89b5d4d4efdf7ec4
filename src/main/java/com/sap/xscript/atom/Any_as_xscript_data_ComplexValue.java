/*
 * Narrows an arbitrary object to ComplexValue and fails with a CastException when the object is of
 * another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexValue;

abstract class Any_as_xscript_data_ComplexValue
{
	public static ComplexValue cast(Object obj)
	{
		// A null argument fails instanceof, so null input throws.
		if (obj instanceof ComplexValue)
		{
			return (ComplexValue)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.ComplexValue");
	}
}

/*
 * Narrows an arbitrary object to ComplexType and fails with a CastException when the object is of
 * another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexType;

abstract class Any_as_xscript_data_ComplexType
{
	public static ComplexType cast(Object obj)
	{
		// A null argument fails instanceof, so null input throws.
		if (obj instanceof ComplexType)
		{
			return (ComplexType)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.ComplexType");
	}
}

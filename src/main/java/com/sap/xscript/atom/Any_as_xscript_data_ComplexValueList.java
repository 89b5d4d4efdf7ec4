/*
 * Narrows an arbitrary object to ComplexValueList and fails with a CastException when the object
 * is of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexValueList;

abstract class Any_as_xscript_data_ComplexValueList
{
	public static ComplexValueList cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws.
		if (obj instanceof ComplexValueList)
		{
			return (ComplexValueList)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.ComplexValueList");
	}
}

/*
 * Narrows an arbitrary object to DataValueList and fails with a CastException when the object is
 * of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.DataValueList;

abstract class Any_as_xscript_data_DataValueList
{
	public static DataValueList cast(Object obj)
	{
		// A null argument fails instanceof, so null input throws.
		if (obj instanceof DataValueList)
		{
			return (DataValueList)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.DataValueList");
	}
}

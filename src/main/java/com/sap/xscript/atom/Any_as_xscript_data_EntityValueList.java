/*
 * Narrows an arbitrary object to EntityValueList and fails with a CastException when the object is
 * of another type.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityValueList;

abstract class Any_as_xscript_data_EntityValueList
{
	public static EntityValueList cast(Object obj)
	{
		// A null argument fails instanceof, so null input also throws.
		if (obj instanceof EntityValueList)
		{
			return (EntityValueList)obj;
		}
		else
			throw CastException.cannotCast(obj, "com.sap.xscript.data.EntityValueList");
	}
}

/*
 * Casts an object to EntityValueList, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityValueList;

/* package */abstract class Any_as_xscript_data_EntityValueList {

	public static EntityValueList cast(Object value) {
		if (value instanceof EntityValueList)
			return (EntityValueList) value;
		throw CastException.cannotCast(value, "com.sap.xscript.data.EntityValueList");
	}

}

/*
 * Casts an object to DataValueList, throwing a CastException for any other type and also for null,
 * since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.DataValueList;

/* package */abstract class Any_as_xscript_data_DataValueList {

	public static DataValueList cast(Object value) {
		if (value instanceof DataValueList)
			return (DataValueList) value;
		throw CastException.cannotCast(value, "com.sap.xscript.data.DataValueList");
	}

}

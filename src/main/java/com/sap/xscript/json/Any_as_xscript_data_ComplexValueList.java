/*
 * Casts an object to ComplexValueList, throwing a CastException for any other type and also for
 * null, since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexValueList;

/* package */abstract class Any_as_xscript_data_ComplexValueList {

	public static ComplexValueList cast(Object value) {
		if (value instanceof ComplexValueList)
			return (ComplexValueList) value;
		throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexValueList");
	}

}

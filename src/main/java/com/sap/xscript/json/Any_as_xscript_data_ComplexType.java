/*
 * Casts an object to ComplexType, throwing a CastException for any other type and also for null,
 * since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexType;

/* package */abstract class Any_as_xscript_data_ComplexType {

	public static ComplexType cast(Object value) {
		if (value instanceof ComplexType)
			return (ComplexType) value;
		throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexType");
	}

}

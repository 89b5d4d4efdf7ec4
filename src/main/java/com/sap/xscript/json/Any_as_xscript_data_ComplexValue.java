/*
 * Casts an object to ComplexValue, throwing a CastException for any other type and also for null,
 * since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexValue;

/* package */abstract class Any_as_xscript_data_ComplexValue {

	public static ComplexValue cast(Object value) {
		if (value instanceof ComplexValue)
			return (ComplexValue) value;
		throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexValue");
	}

}

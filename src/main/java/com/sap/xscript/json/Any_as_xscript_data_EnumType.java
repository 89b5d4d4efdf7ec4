/*
 * Casts an object to EnumType, throwing a CastException for any other type and for null, since
 * instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EnumType;

/* package */abstract class Any_as_xscript_data_EnumType {

	public static EnumType cast(Object value) {
		if (value instanceof EnumType)
			return (EnumType) value;
		throw CastException.cannotCast(value, "com.sap.xscript.data.EnumType");
	}

}

/*
 * Casts an object to EntityValue, throwing a CastException for any other type and also for null,
 * since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityValue;

/* package */abstract class Any_as_xscript_data_EntityValue {

	public static EntityValue cast(Object value) {
		if (value instanceof EntityValue)
			return (EntityValue) value;
		throw CastException.cannotCast(value, "com.sap.xscript.data.EntityValue");
	}

}

/*
 * Casts an object to EntityType, throwing a CastException for any other type and also for null,
 * since instanceof fails on null.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityType;

/* package */abstract class Any_as_xscript_data_EntityType {

	public static EntityType cast(Object value) {
		if (value instanceof EntityType)
			return (EntityType) value;
		throw CastException.cannotCast(value, "com.sap.xscript.data.EntityType");
	}

}

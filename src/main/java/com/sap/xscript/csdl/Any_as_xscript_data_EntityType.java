/*
 * Casts any object to EntityType, returning it unchanged if it is one; any other value, null
 * included, throws CastException.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityType;

abstract class Any_as_xscript_data_EntityType {
    public static EntityType cast(Object value) {
        if (value instanceof EntityType) {
            return (EntityType) value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.EntityType");
    }
}

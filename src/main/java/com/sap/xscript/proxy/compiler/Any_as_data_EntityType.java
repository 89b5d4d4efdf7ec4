/*
 * Casts any object to EntityType, throwing the exception from CastException.cannotCast when it is
 * not one, null included.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityType;

abstract class Any_as_data_EntityType {
    public static EntityType cast(Object value) {
        if (value instanceof EntityType) {
            return (EntityType)value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.EntityType");
    }
}

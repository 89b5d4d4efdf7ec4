/*
 * Casts any object to StructureType, throwing the exception from CastException.cannotCast when it
 * is not one, including a null value.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.StructureType;

abstract class Any_as_data_StructureType {
    public static StructureType cast(Object value) {
        if (value instanceof StructureType) {
            return (StructureType)value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.StructureType");
    }
}

/*
 * Casts any object to EnumType, throwing the exception from CastException.cannotCast when it is
 * not one, null included.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EnumType;

abstract class Any_as_data_EnumType {
    public static EnumType cast(Object value) {
        if (value instanceof EnumType) {
            return (EnumType)value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.EnumType");
    }
}

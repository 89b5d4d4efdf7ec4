/*
 * Casts any object to SimpleType, throwing the exception from CastException.cannotCast when it is
 * not one, null included.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.SimpleType;

abstract class Any_as_data_SimpleType {
    public static SimpleType cast(Object value) {
        if (value instanceof SimpleType) {
            return (SimpleType)value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.SimpleType");
    }
}

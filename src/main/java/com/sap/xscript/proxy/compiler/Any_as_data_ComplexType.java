/*
 * Casts any object to ComplexType, throwing the exception from CastException.cannotCast when it is
 * not one, null included.
 */
package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexType;

abstract class Any_as_data_ComplexType {
    public static ComplexType cast(Object value) {
        if (value instanceof ComplexType) {
            return (ComplexType)value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexType");
    }
}

/*
 * Casts any object to ComplexType, returning it unchanged if it is one; any other value, null
 * included, throws CastException.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexType;

abstract class Any_as_xscript_data_ComplexType {
    public static ComplexType cast(Object value) {
        if (value instanceof ComplexType) {
            return (ComplexType) value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexType");
    }
}

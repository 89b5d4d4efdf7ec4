/*
 * Casts any object to EnumType, returning it as is if it is one; otherwise, null included, throws
 * CastException.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EnumType;

abstract class Any_as_xscript_data_EnumType {
    public static EnumType cast(Object value) {
        if (value instanceof EnumType) {
            return (EnumType) value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.EnumType");
    }
}

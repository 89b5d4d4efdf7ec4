/*
 * Casts any object to DataType, returning it as is if it is one; otherwise, null included, throws
 * CastException.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.DataType;

abstract class Any_as_xscript_data_DataType {
    public static DataType cast(Object value) {
        if (value instanceof DataType) {
            return (DataType) value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.DataType");
    }
}

package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexType;

/**
 * Checked cast to ComplexType. Null and every other type throw CastException.
 */
abstract class Any_as_xscript_data_ComplexType {
    public static ComplexType cast(Object value) {
        if (value instanceof ComplexType) {
            ComplexType typed = (ComplexType) value;
            return typed;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexType");
    }
}

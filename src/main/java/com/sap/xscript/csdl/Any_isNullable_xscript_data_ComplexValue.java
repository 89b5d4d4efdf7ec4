/*
 * Returns true for null or a ComplexValue, and false for any other object, so null counts as
 * acceptable.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.ComplexValue;

abstract class Any_isNullable_xscript_data_ComplexValue {
    public static boolean check(Object value) {
        if (value == null) {
            return true;
        }

        if (value instanceof ComplexValue) {
            return true;
        }

        return false;
    }
}

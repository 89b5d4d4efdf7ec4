/*
 * Returns true for null or an EntityValue, and false for any other object, so null counts as
 * acceptable.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.EntityValue;

abstract class Any_isNullable_xscript_data_EntityValue {
    public static boolean check(Object value) {
        if (value == null) {
            return true;
        }

        if (value instanceof EntityValue) {
            return true;
        }

        return false;
    }
}

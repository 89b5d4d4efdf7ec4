/*
 * Casts any object to OnlineODataProvider, throwing the exception from CastException.cannotCast
 * when it is not one, null included.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;

public abstract class Any_as_data_OnlineODataProvider {
    public static OnlineODataProvider cast(Object value) {
        if (value instanceof OnlineODataProvider) {
            return (OnlineODataProvider)value;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.OnlineODataProvider");
    }
}

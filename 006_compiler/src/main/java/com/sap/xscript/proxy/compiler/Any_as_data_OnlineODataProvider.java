package com.sap.xscript.proxy.compiler;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.OnlineODataProvider;

/**
 * Checked downcast that returns the value itself when it is an OnlineODataProvider; null or any
 * other type throws CastException naming the target type.
 */
abstract class Any_as_data_OnlineODataProvider {
    public static OnlineODataProvider cast(Object value) {
        if (value instanceof OnlineODataProvider) {
            OnlineODataProvider typedValue = (OnlineODataProvider)value;
            return typedValue;
        }

        throw CastException.cannotCast(value, "com.sap.xscript.data.OnlineODataProvider");
    }
}

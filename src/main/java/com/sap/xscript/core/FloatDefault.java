/*
 * Unboxes a nullable Float, returning the given default, or zero for zeroIfNull, when it is null.
 */
package com.sap.xscript.core;

public abstract class FloatDefault {
    public static float ifNull(Float value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        else {
            return NullableFloat.getValue(value);
        }
    }
    
    public static float zeroIfNull(Float value) {
        return ifNull(value, 0);
    }

}

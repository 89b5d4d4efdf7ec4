/*
 * Unboxes a nullable Double, returning the given default, or zero for zeroIfNull, when it is null.
 */
package com.sap.xscript.core;

public abstract class DoubleDefault {
    public static double ifNull(Double value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        else {
            return NullableDouble.getValue(value);
        }
    }
    
    public static double zeroIfNull(Double value) {
        return ifNull(value, 0);
    }

}

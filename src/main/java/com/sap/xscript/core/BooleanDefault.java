/*
 * Turns a nullable Boolean into a primitive, substituting a default for null. falseIfNull and
 * trueIfNull call ifNull with a fixed default.
 */
package com.sap.xscript.core;

public abstract class BooleanDefault {

    public static boolean falseIfNull(Boolean value) {
        return ifNull(value, false);
    }

    public static boolean ifNull(Boolean value,
            boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        boolean result;
        result = NullableBoolean.getValue(value);
        return result;
    }

    public static boolean trueIfNull(Boolean value) {
        return ifNull(value, true);
    }

}

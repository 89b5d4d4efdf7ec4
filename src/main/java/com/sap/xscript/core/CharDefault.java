/*
 * ifNull takes a Boolean and returns defaultValue for null, otherwise the unboxed value read
 * through NullableBoolean.getValue.
 */
package com.sap.xscript.core;

//#################### CharDefault ####################
public abstract class CharDefault {

    public static boolean ifNull(Boolean value,
            boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        boolean result;
        result = NullableBoolean.getValue(value);
        return result;
    }

}

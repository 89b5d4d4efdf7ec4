/*
 * Unwraps a nullable Boolean, returning the fallback only when it is null.
 */
package com.sap.xscript.compiler;

abstract class CharDefault {

    public static boolean ifNull(Boolean value, boolean fallback) {
        if (value == null) {
            return fallback;
        }
        return NullableBoolean.getValue(value);
    }

}

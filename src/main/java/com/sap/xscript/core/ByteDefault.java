/*
 * Unboxes a nullable Byte, returning defaultValue when it is null. zeroIfNull passes 0 as that
 * default.
 */
package com.sap.xscript.core;

public abstract class ByteDefault {

    public static byte ifNull(Byte value,
            byte defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        byte result;
        result = NullableByte.getValue(value);
        return result;
    }

    public static byte zeroIfNull(Byte value) {
        return ifNull(value, (byte) 0);
    }

}

package com.sap.xscript.core;

/**
 * Same bounds as Java's Byte.MIN_VALUE and Byte.MAX_VALUE for the signed 8-bit type.
 */
public abstract class ByteConstant {

    /**
    Constant representing the maximum value the 'Byte' type can hold. (= 127)
    **/
    public static final byte MAX_VALUE = 127;

    /**
    Constant representing the minimum value the 'Byte' type can hold. (= -128)
    **/
    public static final byte MIN_VALUE = -128;

}

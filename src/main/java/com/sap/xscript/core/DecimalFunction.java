/*
 * Converts between BigDecimal and primitive or BigInteger types. Double and float inputs become
 * fixed four-decimal text before parsing. Every integral conversion first floors the value, parses
 * its text as a BigInteger, and then lets IntegerFunction narrow it.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class DecimalFunction {
    public static java.math.BigDecimal fromByte(byte value) {
        return BigDecimal.valueOf(value);
    }
    
    /**
     * Only four fractional digits survive the text step, so finer detail in the double is lost
     * before parsing.
     */
    public static java.math.BigDecimal fromDouble(double value) {
        return SchemaFormat.parseDecimal(DoubleFunction.toFixed(value, 4));
    }
    
    public static java.math.BigDecimal fromFloat(float value) {
        return SchemaFormat.parseDecimal(FloatFunction.toFixed(value, 4));
    }
    
    public static java.math.BigDecimal fromInt(int value) {
        return BigDecimal.valueOf(value);
    }
    
    public static java.math.BigDecimal fromInteger(java.math.BigInteger value) {
        return IntegerFunction.toDecimal(value);
    }
    
    public static java.math.BigDecimal fromLong(long value) {
        return BigDecimal.valueOf(value);
    }
    
    public static java.math.BigDecimal fromShort(short value) {
        return BigDecimal.valueOf(value);
    }
    
    public static byte toByte(java.math.BigDecimal value) {
        return IntegerFunction.toByte(toInteger(value));
    }
    
    /**
     * Goes through SchemaFormat's decimal text form and parses that, rather than calling
     * BigDecimal.doubleValue.
     */
    public static double toDouble(java.math.BigDecimal value) {
        return SchemaFormat.toDouble(toString(value));
    }
    
    public static float toFloat(java.math.BigDecimal value) {
        return SchemaFormat.toFloat(toString(value));
    }
    
    public static int toInt(java.math.BigDecimal value) {
        return IntegerFunction.toInt(toInteger(value));
    }
    
    /**
     * Flooring rounds toward negative infinity, so 2.7 gives 2 but -2.7 gives -3, not -2.
     */
    public static java.math.BigInteger toInteger(java.math.BigDecimal value) {
        return SchemaFormat.toInteger(toString(DecimalMath.floor(value)));
    }
    
    public static long toLong(java.math.BigDecimal value) {
        return IntegerFunction.toLong(toInteger(value));
    }
    
    public static short toShort(java.math.BigDecimal value) {
        return IntegerFunction.toShort(toInteger(value));
    }
    
    public static String toString(java.math.BigDecimal value) {
        return SchemaFormat.formatDecimal(value);
    }
    
}

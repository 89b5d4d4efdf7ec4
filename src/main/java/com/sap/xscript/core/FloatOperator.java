/*
 * Wraps float arithmetic and comparisons in static methods; each arithmetic result is routed
 * through check, which returns it unchanged.
 */
package com.sap.xscript.core;

/**
 * 32-bit floating-point operators.
 */
public abstract class FloatOperator {
    public static float add(float left, float right) {
        return check(left + right);
    }
    
    static float check(float value) {
        // No range checks are applied; the value passes through unchanged.
        return value;
    }
    
    /**
     * NaN fails every comparison, so any NaN operand falls through to 1: compare(1f, NaN) returns
     * 1, as does compare(NaN, 1f).
     */
    public static int compare(float left, float right) {
        return (left < right) ? -1 : (left == right) ? 0 : 1;
    }
    
    public static float divide(float left, float right) {
        // Throws only when the divisor equals zero, -0.0f included since it compares equal; an
        // infinite or NaN divisor is divided normally.
        if (right == 0) { throw new InfinityException(); }
        return check(left / right);
    }
    
    public static boolean equal(float left, float right) {
        return left == right;
    }
    
    public static boolean greaterEqual(float left, float right) {
        return left >= right;
    }
    
    public static boolean greaterThan(float left, float right) {
        return left > right;
    }
    
    public static boolean lessEqual(float left, float right) {
        return left <= right;
    }
    
    public static boolean lessThan(float left, float right) {
        return left < right;
    }
    
    public static float multiply(float left, float right) {
        return check(left * right);
    }
    
    public static float negate(float value) {
        return check(-value);
    }
    
    public static boolean notEqual(float left, float right) {
        return left != right;
    }
    
    public static float remainder(float left, float right) {
        float result = 0;
        // The result takes the dividend's sign, so remainder(7, -3) is 1 and remainder(-7, 3) is
        // -1; a zero divisor yields NaN, not an exception.
        result = left % right;
        return check(result);
    }
    
    public static float subtract(float left, float right) {
        return check(left - right);
    }
    
}

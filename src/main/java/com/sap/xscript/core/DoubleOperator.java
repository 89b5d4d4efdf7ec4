/*
 * Wraps double arithmetic and comparisons in static methods; every arithmetic result passes
 * through check, a single hook that returns its input.
 */
package com.sap.xscript.core;

/**
 * 64-bit floating-point operators.
 */
public abstract class DoubleOperator {

    public static double add(double left, double right) {
        return check(left + right);
    }

    static double check(double value) {
        // No range checks are applied; the value passes through unchanged.
        return value;
    }

    /**
     * Every comparison with NaN is false, so NaN on either side yields 1: compare(NaN, 0) and
     * compare(0, NaN) both return 1.
     */
    public static int compare(double left, double right) {
        return (left < right) ? -1 : (left == right) ? 0 : 1;
    }

    /**
     * Only a divisor equal to zero throws, and that includes -0.0 because -0.0 == 0; NaN or
     * infinite divisors divide normally.
     */
    public static double divide(double left, double right) {
        if (right == 0) {
            throw new InfinityException();
        }
        return check(left / right);
    }

    public static boolean equal(double left, double right) {
        return left == right;
    }

    public static boolean greaterEqual(double left, double right) {
        return left >= right;
    }

    public static boolean greaterThan(double left, double right) {
        return left > right;
    }

    public static boolean lessEqual(double left, double right) {
        return left <= right;
    }

    public static boolean lessThan(double left, double right) {
        return left < right;
    }

    public static double multiply(double left, double right) {
        return check(left * right);
    }

    public static double negate(double value) {
        return check(-value);
    }

    public static boolean notEqual(double left, double right) {
        return left != right;
    }

    public static double remainder(double left, double right) {
        double result = 0;
        // Java's % keeps the dividend's sign, so remainder(-7, 3) is -1; a zero divisor gives NaN
        // here instead of the exception divide throws.
        result = left % right;
        return check(result);
    }

    public static double subtract(double left, double right) {
        return check(left - right);
    }

}

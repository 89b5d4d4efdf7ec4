/*
 * Static arithmetic and comparison helpers for double operands. Each arithmetic result passes
 * through check, which returns it unchanged, and division refuses a zero divisor.
 */
package com.sap.xscript.compiler;

abstract class DoubleOperator
{
    public static double add(double left, double right)
    {
        return check(left + right);
    }
    
    static double check(double value)
    {
        return value;
    }

    /**
     * Returns 1 whenever either operand is NaN, since both tests fail: compare(NaN, 2.0) gives 1.
     */
    public static int compare(double left, double right)
    {
        return left < right ? -1 : left == right ? 0 : 1;
    }

    public static double divide(double left, double right)
    {
        // Both 0.0 and -0.0 compare equal to zero, so either divisor throws; remainder has no such
        // test and follows Java's %, giving NaN for a zero divisor.
        if (right == 0)
            throw new InfinityException();
        return check(left / right);
    }

    public static boolean equal(double left, double right)
    {
        return left == right;
    }

    public static boolean greaterEqual(double left, double right)
    {
        return left >= right;
    }

    public static boolean greaterThan(double left, double right)
    {
        return left > right;
    }

    public static boolean lessEqual(double left, double right)
    {
        return left <= right;
    }

    public static boolean lessThan(double left, double right)
    {
        return left < right;
    }

    public static double multiply(double left, double right)
    {
        return check(left * right);
    }

    public static double negate(double value)
    {
        return check(-value);
    }

    public static boolean notEqual(double left, double right)
    {
        return left != right;
    }

    public static double remainder(double left, double right)
    {
        double result = 0.0;
        result = left % right;
        return check(result);
    }

    public static double subtract(double left, double right)
    {
        return check(left - right);
    }
}

/*
 * Checked short arithmetic and comparisons. Java widens short operands to int, so each arithmetic
 * operation computes an int and passes it to check. check throws OverflowException when the result
 * leaves the short range. For example, add(32767, 1) yields 32768 and throws instead of wrapping
 * to -32768.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.InfinityException;
import com.sap.xscript.core.OverflowException;

/**
 * Operators and comparisons for <code>short</code> values.
 */
abstract class ShortOperator {

    public static short add(short x, short y) {
        return ShortOperator.check(x + y);
    }

    // check overflow
    static short check(int x) {
        // negate(-32768) and divide(-32768, -1) both produce 32768 and fail here as well.
        if (!(x >= Short.MIN_VALUE && x <= Short.MAX_VALUE)) {
            throw new OverflowException();
        }
        return (short)x;
    }

    public static int compare(short x, short y) {
        return x < y ? -1 : x == y ? 0 : +1;
    }

    public static short divide(short x, short y) {
        // A zero divisor raises InfinityException before Java's integer division would throw
        // ArithmeticException.
        if (y == 0) {
            throw new InfinityException();
        }
        return ShortOperator.check(x / y);
    }

    public static boolean equal(short x, short y) {
        return x == y;
    }

    public static boolean greaterEqual(short x, short y) {
        return x >= y;
    }

    public static boolean greaterThan(short x, short y) {
        return x > y;
    }

    public static boolean lessEqual(short x, short y) {
        return x <= y;
    }

    public static boolean lessThan(short x, short y) {
        return x < y;
    }

    public static short multiply(short x, short y) {
        return ShortOperator.check(x * y);
    }

    public static short negate(short x) {
        return ShortOperator.check(-x);
    }

    public static boolean notEqual(short x, short y) {
        return x != y;
    }

    public static short remainder(short x, short y) {
        return ShortOperator.check(x % y);
    }

    public static short subtract(short x, short y) {
        return ShortOperator.check(x - y);
    }

}

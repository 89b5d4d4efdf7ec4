/*
 * Static comparisons of two chars by their UTF-16 code unit values.
 */
package com.sap.xscript.compiler;

abstract class CharOperator {

    /**
     * Returns the difference of the codes after int promotion, so 'a' against 'c' gives -2; the
     * result stays within plus or minus 65535 and cannot overflow.
     */
    public static int compare(char left, char right) {
        return left - right;
    }

    public static boolean equal(char left, char right) {
        return (left == right);
    }

    public static boolean greaterEqual(char left, char right) {
        return (left >= right);
    }

    public static boolean greaterThan(char left, char right) {
        return (left > right);
    }

    public static boolean lessEqual(char left, char right) {
        return (left <= right);
    }

    public static boolean lessThan(char left, char right) {
        return (left < right);
    }

    public static boolean notEqual(char left, char right) {
        return (left != right);
    }

}

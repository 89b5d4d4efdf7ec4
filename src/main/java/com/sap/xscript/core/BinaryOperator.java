/*
 * Orders and compares byte arrays lexicographically: compare walks the common prefix, and each
 * relational helper tests the sign of its result.
 */
package com.sap.xscript.core;

public abstract class BinaryOperator {

    /**
     * Bytes are compared as signed values, and the raw difference is returned rather than -1, 0 or
     * 1. Example: {1, -1} against {1, 2} gives -1 - 2 = -3, so a byte 0xFF sorts before 0x02. When
     * one array is a prefix of the other, the length difference decides.
     */
    public static int compare(byte[] left,
            byte[] right) {

        int leftLength = left.length;
        int rightLength = right.length;

        int minLength = IntMath.min(leftLength, rightLength);

        for (int i = 0; i < minLength; i++) {
            byte leftByte = left[i];
            byte rightByte = right[i];
            int diff = leftByte - rightByte;
            if (diff != 0) {
                return diff;
            }
        }

        return leftLength - rightLength;
    }

    public static boolean equal(byte[] left,
            byte[] right) {
        // Arrays of different lengths can never compare equal, so the scan is skipped.
        if (left.length != right.length) {
            return false;
        }
        return compare(left, right) == 0;
    }

    public static boolean greaterEqual(byte[] left,
            byte[] right) {
        return compare(left, right) >= 0;
    }

    public static boolean greaterThan(byte[] left,
            byte[] right) {
        return compare(left, right) > 0;
    }

    public static boolean lessEqual(byte[] left,
            byte[] right) {
        return compare(left, right) <= 0;
    }

    public static boolean lessThan(byte[] left,
            byte[] right) {
        return compare(left, right) < 0;
    }

    public static boolean notEqual(byte[] left,
            byte[] right) {
        if (left.length != right.length) {
            return true;
        }
        return compare(left, right) != 0;
    }

}

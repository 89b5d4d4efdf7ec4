package com.sap.xscript.compiler;

/**
 * Orders byte arrays lexicographically; each relational operator reduces to compare, and equal and
 * notEqual first settle arrays of different length without scanning.
 */
abstract class BinaryOperator {
  public static int compare(byte[] left, byte[] right) {
    int leftLength = left.length;
    int rightLength = right.length;
    int minLength = IntMath.min(leftLength, rightLength);
    for (int i = 0; i < minLength; ++i) {
      byte leftByte = left[i];
      byte rightByte = right[i];
      // Bytes are signed and the raw difference of the first unequal pair is returned: 0xFF (-1)
      // against 0x02 gives -3, so 0xFF sorts first.
      int diff = leftByte - rightByte;
      if (diff != 0)
        return diff;

    }

    // With a common prefix the shorter array sorts first: {1} against {1, 2} gives -1.
    return leftLength - rightLength;
  }


  public static boolean equal(byte[] left, byte[] right) {
    if (left.length != right.length)
      return false;

    return compare(left, right) == 0;
  }


  public static boolean greaterEqual(byte[] left, byte[] right) {
    return compare(left, right) >= 0;
  }


  public static boolean greaterThan(byte[] left, byte[] right) {
    return compare(left, right) > 0;
  }


  public static boolean lessEqual(byte[] left, byte[] right) {
    return compare(left, right) <= 0;
  }


  public static boolean lessThan(byte[] left, byte[] right) {
    return compare(left, right) < 0;
  }


  public static boolean notEqual(byte[] left, byte[] right) {
    if (left.length != right.length)
      return true;

    return compare(left, right) != 0;
  }


}

/*
 * Static helpers on raw byte arrays: element access, ordering through BinaryOperator.compare,
 * hashing through PearsonHashing, forward search, slicing and conversion of bytes to chars.
 */
package com.sap.xscript.compiler;

abstract class BinaryFunction {
  public static byte byteAt(byte[] value, int index) {
    return value[index];
  }


  public static int compareTo(byte[] value, byte[] other) {
    return BinaryOperator.compare(value, other);
  }


  public static int hashCode(byte[] value) {
    return PearsonHashing.hashBinary(value);
  }


  public static int indexOf(byte[] value, byte[] find) {
    return indexOf(value, find, 0);
  }


  public static int indexOf(byte[] value, byte[] find, int start) {
    int length = value.length;
    // start is clamped to 0..length, so with length 5 a start of 9 searches from 5, and an empty
    // find returns that clamped start.
    int from = IntMath.min(length, IntMath.max(0, start));
    int findLength = find.length;
    if (findLength == 0)
      return from;

    for (int i = from; i + findLength <= length; i++) {
      boolean found = true;
      for (int j = 0; j < findLength; j++) {
        if (value[i + j] != find[j]) {
          found = false;
          break;
        }

      }

      if (found)
        return i;
    }

    return -1;
  }


  public static byte[] slice(byte[] value, int start) {
    return slice(value, start, Integer.MAX_VALUE);
  }


  public static byte[] slice(byte[] value, int start, int end) {
    int length = value.length;
    // Negative offsets count back from the length before clamping: with length 10, slice(-3) keeps
    // indexes 7 to 10, three bytes.
    int startIndex = IntMath.min(length, IntMath.max(0, (start < 0) ? (length + start) : start));
    int endIndex = IntMath.min(length, IntMath.max(0, (end < 0) ? (length + end) : end));
    if (endIndex <= startIndex)
      return new byte[0];

    // Only start 0 with end exactly value.length returns the input array itself; every other
    // non-empty range gets a fresh copy, including slice(value, 0), which passes
    // Integer.MAX_VALUE.
    if (start == 0 && end == value.length)
      return value;

    int count = endIndex - startIndex;
    byte[] result = new byte[count];
    System.arraycopy(value, startIndex, result, 0, count);
    return result;
  }


  public static String toString(byte[] value) {
    int length = value.length;
    CharBuffer buffer = new CharBuffer(length);
    // One char per byte, so the text length equals the array length.
    for (int i = 0; i < length; i++)
      buffer.add((char)(ByteFunction.toUnsigned(value[i]) & 0xFFFF));

    return buffer.toString();
  }


}

package com.sap.xscript.compiler;

abstract class ByteOperator {
  /**
   * Arithmetic runs in int so overflow can be detected: 100 + 100 = 200 exceeds 127 and throws.
   */
  public static byte add(byte left, byte right) {
    return check(left + right);
  }
  
  /// <summary>
  /// Checks if a value produced by a math operation fits into the range of
  /// <see langword="byte"/> and throws an <c>OverflowException</c> if this
  /// is not the case.
  /// This check method is used to assert this for
  /// any math operation carried out on <see langword="byte"/> objects.
  /// </summary>
  /// <param name="value">an int result of a math operation</param>
  /// <returns>the casted value as <see langword="byte"/> if in range of <see langword="byte"/></returns>
  static byte check(int value) {
    // Any result outside -128..127 throws OverflowException instead of wrapping.
    if (value < ByteConstant.MIN_VALUE || value > ByteConstant.MAX_VALUE) throw new OverflowException();
    return (byte)value;
  }
  
  public static int compare(byte left, byte right) {
    return (left < right) ? -1 : (left == right) ? 0 : 1;
  }
  
  /**
   * A zero divisor throws InfinityException. -128 / -1 = 128 overflows and throws.
   */
  public static byte divide(byte left, byte right) {
    if (right == (byte)0) throw new InfinityException();
    return check(left / right);
  }

  public static boolean equal(byte left, byte right) {
    return left == right;
  }

  public static boolean greaterEqual(byte left, byte right) {
    return left >= right;
  }
  
  public static boolean greaterThan(byte left, byte right) {
    return left > right;
  }
    
  public static boolean lessEqual(byte left, byte right) {
    return left <= right;
  }

  public static boolean lessThan(byte left, byte right) {
    return left < right;
  }

  public static byte multiply(byte left, byte right) {
    return check(left * right);
  }
  
  /**
   * negate(-128) gives 128, which does not fit and throws.
   */
  public static byte negate(byte value) {
    return ByteOperator.check(- value);
  }
  
  public static boolean notEqual(byte left, byte right) {
    return left != right;
  }
  
  public static byte remainder(byte left, byte right) {
    return check(left % right);
  }
  
  public static byte subtract(byte left, byte right) {
    return check(left - right);
  }
}

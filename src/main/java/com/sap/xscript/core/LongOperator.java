/*
 * Checked long arithmetic for script code. add, subtract, multiply, divide and remainder widen
 * both operands to BigInteger and compute exactly. check then narrows the result back, throwing
 * OverflowException when it leaves the long range. Comparisons and equality work on the longs
 * directly.
 */
package com.sap.xscript.core;

import java.math.BigInteger;

public abstract class LongOperator
{
  /**
   * @operator
   */
  public static long add(long left, long right)
  {
    return LongOperator.check(IntegerOperator.add(IntegerFunction.fromLong(left), IntegerFunction.fromLong(right)));
  }
  
  static long check(BigInteger value)
  {
    // Range test against MIN_VALUE and MAX_VALUE: MAX_VALUE + 1 computes 9223372036854775808
    // exactly, which fails lessEqual and throws.
    if (   !IntegerOperator.greaterEqual(value, IntegerFunction.fromLong(LongConstant.MIN_VALUE))
        || !IntegerOperator.lessEqual(value, IntegerFunction.fromLong(LongConstant.MAX_VALUE)) )
      throw new OverflowException();
    return IntegerFunction.toLong(value);
  }
  
  /**
   * @operator
   * @function
   */
  public static int compare(long left, long right)
  {
    // Always -1, 0 or 1, never the difference, which could overflow.
    return (left < right) ? -1 : (left == right) ? 0 : 1;
  }
  
  /**
   * @operator
   */
  public static long divide(long left, long right)
  {
    // A zero divisor is reported as InfinityException before any BigInteger work.
    if (right == 0)
      throw new InfinityException();
    // MIN_VALUE / -1 gives 2^63, one above MAX_VALUE, so check throws here.
    return LongOperator.check(IntegerOperator.divide(IntegerFunction.fromLong(left), IntegerFunction.fromLong(right)));
  }

  /**
   * @operator
   */
  public static boolean equal(long left, long right)
  {
    return left == right;
  }

  /**
   * @operator
   */
  public static boolean greaterEqual(long left, long right)
  {
    return left >= right;
  }

  /**
   * @operator
   */
  public static boolean greaterThan(long left, long right)
  {
    return left > right;
  }

  /**
   * @operator
   */
  public static boolean lessEqual(long left, long right)
  {
    return left <= right;
  }

  /**
   * @operator
   */
  public static boolean lessThan(long left, long right)
  {
    return left < right;
  }
  
  /**
   * @operator
   */
  public static long multiply(long left, long right)
  {
    return LongOperator.check(IntegerOperator.multiply(IntegerFunction.fromLong(left), IntegerFunction.fromLong(right)));
  }
  
  /**
   * @operator
   */
  public static long negate(long value)
  {
    // Negating MIN_VALUE has no long result, since the range is one larger on the negative side.
    if (value == LongConstant.MIN_VALUE)
      throw new OverflowException();
    return -value;
  }
  
  /**
   * @operator
   */
  public static boolean notEqual(long left, long right)
  {
    return left != right;
  }
  
  /**
   * @operator
   */
  public static long remainder(long left, long right)
  {
    return LongOperator.check(IntegerOperator.remainder(IntegerFunction.fromLong(left), IntegerFunction.fromLong(right)));
  }
  
  /**
   * @operator
   */
  public static long subtract(long left, long right)
  {
    return LongOperator.check(IntegerOperator.subtract(IntegerFunction.fromLong(left), IntegerFunction.fromLong(right)));
  }
}

/*
 * Float arithmetic and comparisons. Every arithmetic result passes through check, which returns
 * its argument unchanged. divide is the only operator with a rule of its own.
 */
package com.sap.xscript.compiler;

abstract class FloatOperator
{
  static float check(float value)
  {
    return value;
  }

  public static float add(float left, float right)
  {
    return check(left + right);
  }

  /**
   * A NaN on either side is neither less nor equal, so it compares as +1.
   */
  public static int compare(float left, float right)
  {
    return (left < right) ? -1 : ((left == right) ? 0 : +1);
  }

  public static float divide(float left, float right)
  {
    // -0.0f equals 0.0f, so a negative-zero divisor also throws, as does 0/0.
    if (right == 0.0f)
      throw new InfinityException();
    return check(left/right);
  }

  public static boolean equal(float left, float right)
  {
    return left == right;
  }

  public static boolean greaterEqual(float left, float right)
  {
    return left >= right;
  }

  public static boolean greaterThan(float left, float right)
  {
    return left > right;
  }

  public static boolean lessEqual(float left, float right)
  {
    return left <= right;
  }

  public static boolean lessThan(float left, float right)
  {
    return left < right;
  }

  public static float multiply(float left, float right)
  {
    return check(left * right);
  }

  public static float negate(float value)
  {
    return check(-value);
  }

  public static boolean notEqual(float left, float right)
  {
    return left != right;
  }

  /**
   * There is no zero test here: Java's % with a zero divisor yields NaN instead of throwing.
   */
  public static float remainder(float left, float right)
  {
    float result = 0;
    result = left % right;
    return check(result);
  }

  public static float subtract(float left, float right)
  {
    return check(left - right);
  }
}

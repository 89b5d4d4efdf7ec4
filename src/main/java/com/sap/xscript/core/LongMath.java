package com.sap.xscript.core;

public abstract class LongMath
{
  /**
   * Returns the absolute value of a <code>long</code> value.
   * Throws an <code>OverflowException</code> for the minimal <code>long</code> value.
   * @param value The initial <code>long</code> value.
   * @function
   */
  public static long abs(long value)
  {
    // In two's complement, -MIN_VALUE is MIN_VALUE itself, so there is no positive result to
    // return.
    if (value == LongConstant.MIN_VALUE)
      throw new OverflowException();
    return (value < 0) ? -value : value;
  }
  
  /**
   * Returns the greater of two <code>long</code> values.
   * @param $this The first <code>long</code> value.
   * @param other The second <code>long</code> value.
   * @function
   */
  public static long max(long $this, long other)
  {
    // When both values are equal, $this is returned.
    return other > $this ? other : $this;
  }
  
  /**
   * Returns the smaller of two <code>long</code> values.
   * @param $this The first <code>long</code> value.
   * @param other The second <code>long</code> value.
   * @function
   */
  public static long min(long $this, long other)
  {
    return other < $this ? other : $this;
  }
  
  /**
   * Returns the sign of a <code>long</code> value. This method will return a value
   * from <code>{&nbsp;-1,&nbsp;0,&nbsp;1&nbsp;}</code>, based on the input value, and
   * how it compares with <code>0</code>.
   * @param value The initial <code>long</code> value.
   * @function
   */
  public static int sign(long value)
  {
    return value < 0 ? -1 : value == 0 ? 0 : 1;
  }
}

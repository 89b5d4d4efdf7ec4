package com.sap.xscript.core;

public abstract class LongFunction
{
  /**
   * Convert a number to a string using radix 10.
   * @property
   */
  public static String toString(long $this)
  {
    return LongFunction.toString($this, 10);
  }
  
  /**
   * Convert a number to a string using the given radix.
   * @property
   */
  public static String toString(long $this, int radix)
  {
    // Radix 10 is handed to SchemaFormat before the radix is checked.
    if (radix == 10)  // this is the fast path...
      return SchemaFormat.formatLong($this);
    
    IntFunction.checkRadix(radix);
    if ($this == 0)  // this is the fast path...
      return "0";
    // MIN_VALUE needs its own case because -MIN_VALUE overflows back to MIN_VALUE, and the loop
    // below would then never run.
    if ($this == LongConstant.MIN_VALUE)  // this is the other fast path...
      return "-9223372036854775808";
    
    long base = radix;
    CharBuffer result = new CharBuffer();
    long copy = $this;
    boolean minus = $this < 0;
    if (minus)
      copy = -copy;
    // Digits come out least significant first. The minus sign is added last and the buffer is
    // reversed. Example: -26 in radix 16 builds "a1-", which reverses to "-1a".
    while (copy > 0)
    {
      int digit = (int) (copy % base);
      copy = copy / base;
      result.add(IntFunction.toDigit(digit));
    }
    if (minus)
      result.add('-');
    result.reverse();
    return result.toString();
  }

  /**
   * A long needs no truncation on this platform (it is 64 bits everywhere); returned as it is.
   */
  public static long truncateIfNeeded(long value)
  {
    return value;
  }
}

package com.sap.xscript.core;

public abstract class LongDefault
{
  /**
   * Return either the value of <code>$this</code> (if != null), or the <code>replacement</code>.
   * @property
   */
  public static long ifNull(Long $this, long replacement)
  {
    if ($this == null)
      return replacement;
    return NullableLong.getValue($this);
  }
  
  /**
   * Return either the value of <code>$this</code> (if != null), or 0.
   * @property
   */
  public static long zeroIfNull(Long $this)
  {
    // Example: null gives 0, and 5L gives 5.
    return LongDefault.ifNull($this, 0);
  }
}

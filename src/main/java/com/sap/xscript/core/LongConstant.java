package com.sap.xscript.core;

/**
 * These values equal Long.MIN_VALUE and Long.MAX_VALUE.
 */
public abstract class LongConstant
{
  /**
   * Minimal allowed <code>long</code> value.
   * @constant
   */
  public static final long MIN_VALUE = -9223372036854775808L;

  /**
   * Maximal allowed <code>long</code> value.
   * @constant
   */
  public static final long MAX_VALUE = 9223372036854775807L;
}

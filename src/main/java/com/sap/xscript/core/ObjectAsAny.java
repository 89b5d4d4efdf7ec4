package com.sap.xscript.core;

public abstract class ObjectAsAny
{
  /**
   * Returns the same reference, including null.
   */
  public static Object cast(Object value)
  {
    // For now, no conversion is necessary.
    return value;
  }
  
}

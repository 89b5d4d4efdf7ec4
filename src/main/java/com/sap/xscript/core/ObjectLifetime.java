package com.sap.xscript.core;

public abstract class ObjectLifetime
{  
  /**
   * Accepts any object, including null, and has no effect.
   */
  public static void immortalize(Object o)
  {
    // Intentionally does nothing.
  }
  
}

/*
 * Every value, null included, passes, because check always returns true.
 */
package com.sap.xscript.core;

public abstract class ObjectIsAny
{
  public static boolean check(Object value)
  {
    Ignore.valueOf_any(value);
    return true;
  }
  
}

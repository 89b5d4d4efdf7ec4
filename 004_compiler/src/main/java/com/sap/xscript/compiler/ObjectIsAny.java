package com.sap.xscript.compiler;

abstract class ObjectIsAny
{
  /**
   * Every value, including null, passes the check.
   */
  public static boolean check(Object value)
  {
    Ignore.valueOf_any(value);
    return true;
  }
  
}

/*
 * Plain int codes 0, 1 and 2, named NONE, NEW and OLD.
 */
package com.sap.xscript.compiler;

public class OverrideType
{
  public static final int NONE = 0;
  public static final int NEW = 1;
  public static final int OLD = 2;
}

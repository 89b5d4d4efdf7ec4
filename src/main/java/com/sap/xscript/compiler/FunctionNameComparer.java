/*
 * Orders function definitions by name using the core string comparison, and sorts a
 * FunctionDefList through a shared comparer that can be replaced.
 */
package com.sap.xscript.compiler;

public class FunctionNameComparer extends com.sap.xscript.core.Comparer
{
 public int compare(Object left, Object right)
 {
  FunctionDef x = Any_as_compiler_FunctionDef.cast(left);
  FunctionDef y = Any_as_compiler_FunctionDef.cast(right);
  return com.sap.xscript.core.StringFunction.compareTo(x.getName(), y.getName());
 }



 private static com.sap.xscript.core.Comparer singleton_ = new FunctionNameComparer();

 public static com.sap.xscript.core.Comparer getSingleton() { return singleton_; }

 public static void setSingleton(com.sap.xscript.core.Comparer value)
 {
  singleton_ = value;
 }
 /**
  * sort reads the current singleton, so after setSingleton it uses the replacement comparer.
  */
 public static void sort(FunctionDefList list)
 {
  list.sortWith(getSingleton());
 }

}

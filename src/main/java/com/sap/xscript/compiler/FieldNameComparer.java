/*
 * Orders Field objects by name through StringFunction.compareTo. sort uses the shared, replaceable
 * comparer, so a comparer installed through setSingleton decides how every later sort call orders
 * the fields.
 */
package com.sap.xscript.compiler;

public class FieldNameComparer extends com.sap.xscript.core.Comparer
{
  @Override
  public int compare(java.lang.Object left, java.lang.Object right)
  {
    Field x = Any_as_compiler_Field.cast(left);
    Field y = Any_as_compiler_Field.cast(right);
    return com.sap.xscript.core.StringFunction.compareTo(x.getName(), y.getName());
  }

  public static com.sap.xscript.core.Comparer getSingleton() { return singleton_; }

  public static void setSingleton(com.sap.xscript.core.Comparer value)
  {
    singleton_ = value;
  }

  public static void sort(FieldList list)
  {
    list.sortWith(getSingleton());
  }

  private static com.sap.xscript.core.Comparer singleton_ = new FieldNameComparer();
}

/*
 * Orders constant definitions by name using string comparison. The comparer lives in a replaceable
 * static, and sort hands that current comparer to the list's sortWith.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.StringFunction;

public class ConstantNameComparer extends Comparer {

  public int compare(Object left, Object right) {
    // Both arguments are cast to ConstantDef, so the comparer is meant only for lists of constant
    // definitions.
    ConstantDef leftConstant = Any_as_compiler_ConstantDef.cast(left);
    ConstantDef rightConstant = Any_as_compiler_ConstantDef.cast(right);
    return StringFunction.compareTo(leftConstant.getName(), rightConstant.getName());
  }

  private static Comparer singleton_ = new ConstantNameComparer();

  public static Comparer getSingleton() {
    return singleton_;
  }

  /**
   * Replacing the singleton changes the order that every later sort call uses.
   */
  public static void setSingleton(Comparer value) {
    singleton_ = value;
  }

  public static void sort(ConstantDefList list) {
    list.sortWith(getSingleton());
  }

}

/*
 * Views a list under another item type without copying it.
 */
package com.sap.xscript.core;

import java.util.List;

/**
 * Gives a Java list of one item type as a list of another, for generated code that shares a typed
 * list with a data list.
 */
public abstract class ListConverter
{
  /**
   * The result is the same list, not a copy: its items are cast to T where they are read.
   */
  @SuppressWarnings("unchecked")
  public static <F, T> List<T> convert(List<F> list)
  {
    // The cast goes through List<?> because Java rejects a direct cast from List<F> to List<T>. An
    // item that is not a T fails only where it is read.
    return (List<T>)(List<?>)list;
  }
}

/*
 * Exposes an ArrayList's emptiness and size as read-only properties for script code.
 */
package com.sap.xscript.core;

import java.util.ArrayList;

public abstract class ListProperty
{
  public static <T> boolean isEmpty(ArrayList<T> $this)
  {
    return $this.isEmpty();
  }

  public static <T> int length(ArrayList<T> $this)
  {
    return $this.size();
  }
}

/*
 * Static-only checked downcast from Object to BinarySemaphore, a package-private helper that is
 * never instantiated.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BinarySemaphore;

abstract class Any_as_core_BinarySemaphore {

  /**
   * Null also fails the instanceof test, so it throws like any other mismatch.
   */
  public static BinarySemaphore cast(Object value) {
    // Subtypes also pass; the same reference comes back, not a copy.
    if (value instanceof BinarySemaphore) {
      return (BinarySemaphore)value;
    }
    else
      throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.core.BinarySemaphore");
  }

}

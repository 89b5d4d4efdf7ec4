/*
 * Treats any non-null value as an object and returns false only for null.
 */
package com.sap.xscript.compiler;

abstract class AnyIsObject {

  public static boolean check(Object value) {
    return (value != null);
  }

}

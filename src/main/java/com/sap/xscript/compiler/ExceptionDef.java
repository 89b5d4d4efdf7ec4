/*
 * A ClassDef subtype with no members of its own, so it behaves exactly like ClassDef.
 */
package com.sap.xscript.compiler;

public class ExceptionDef extends ClassDef {

  public ExceptionDef() {

  }
}

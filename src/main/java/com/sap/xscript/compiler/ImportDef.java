/*
 * Holds one import entry: the imported package name plus the compiler and source location it
 * belongs to. Each value is filled in through a plain setter after construction.
 */
package com.sap.xscript.compiler;

/**
 * An "import NAME;" line of a package: the compiler imports the named package before the classes
 * of the importing package are prepared.
 */
public class ImportDef {

  /**
   * Compiler and location are returned through CheckProperty.isDefined, which is given the
   * property name. getName returns its field directly, and that field starts as the empty string.
   */
  public final Compiler getCompiler() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", compiler_);
  }

  public final Location getLocation() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "location", location_);
  }

  public final String getName() {
    return name_;
  }

  public final void setCompiler(Compiler value) {
    compiler_ = value;
  }

  public final void setLocation(Location value) {
    location_ = value;
  }

  public final void setName(String value) {
    name_ = value;
  }

  private Compiler compiler_;
  private Location location_;
  private String name_ = "";

}

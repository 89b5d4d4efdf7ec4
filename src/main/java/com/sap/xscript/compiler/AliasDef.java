/*
 * Holds one alias declaration: its name, its target, its doc text, attributes, source location and
 * owning compiler. export writes the declaration as a source line. The getters for attributes,
 * compiler and location go through CheckProperty.isDefined, because those fields start as null.
 * The string fields start empty.
 */
package com.sap.xscript.compiler;

public class AliasDef {

  /**
   * Appends the four-space indent, the name, " = ", the target and ";\n". For example, name "Id"
   * with target "string" gives "    alias Id = string;\n".
   */
  public void export(com.sap.xscript.core.CharBuffer code) {
    code.append(com.sap.xscript.core.CharBuffer.join5("    alias ", this.getName(), " = ", this.getAliasFor(), ";\n"));
  }

  public final String getAliasFor() {
    return aliasFor_;
  }

  public final Attributes getAttributes() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "attributes", attributes_);
  }

  public final Compiler getCompiler() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "compiler", compiler_);
  }

  public final String getDocText() {
    return docText_;
  }

  public final Location getLocation() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "location", location_);
  }

  public final String getName() {
    return name_;
  }

  public final void setAliasFor(String value) {
    aliasFor_ = value;
  }

  public final void setAttributes(Attributes value) {
    attributes_ = value;
  }

  public final void setCompiler(Compiler value) {
    compiler_ = value;
  }

  public final void setDocText(String value) {
    docText_ = value;
  }

  public final void setLocation(Location value) {
    location_ = value;
  }

  public final void setName(String value) {
    name_ = value;
  }

  private String aliasFor_ = "";
  private Attributes attributes_;
  private Compiler compiler_;
  private String docText_ = "";
  private Location location_;
  private String name_ = "";

}

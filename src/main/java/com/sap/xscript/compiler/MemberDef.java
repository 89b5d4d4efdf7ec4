/*
 * Holds one named member with a constant value, plus its type, doc text, source location and
 * owning compiler, all filled in through setters. export writes the doc text and then an indented
 * 'name(value),' line, so name RED with value 1 gives '    RED(1),'. Compiler and value must be
 * set first, since their getters go through CheckProperty.isDefined, while name and doc text
 * default to the empty string.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class MemberDef
{

  public void export(CharBuffer code_)
  {
    Compiler compiler = this.getCompiler();
    DocText.export(compiler, code_, this.getDocText(), true);

    code_.append("    ");
    code_.append(this.getName());
    code_.append("(");
    // The constant is written in its toString form.
    code_.append(this.getValue().toString());
    code_.append("),\n");
  }

  public final Compiler getCompiler()
  {
    return CheckProperty.isDefined(this, "compiler", this.compiler_);
  }

  public final String getDocText()
  {
    return this.docText_;
  }

  public final Location getLocation()
  {
    return CheckProperty.isDefined(this, "location", this.location_);
  }

  public final String getName()
  {
    return this.name_;
  }

  public final Type getType()
  {
    return CheckProperty.isDefined(this, "type", this.type_);
  }

  public final ConstantValue getValue()
  {
    return CheckProperty.isDefined(this, "value", this.value_);
  }

  final public void setCompiler(Compiler value)
  {
    this.compiler_ = value;
  }

  final public void setDocText(String value)
  {
    this.docText_ = value;
  }

  final public void setLocation(Location value)
  {
    this.location_ = value;
  }

  final public void setName(String value)
  {
    this.name_ = value;
  }

  final public void setType(Type value)
  {
    this.type_ = value;
  }

  final public void setValue(ConstantValue value)
  {
    this.value_ = value;
  }

  private Compiler compiler_;

  private String docText_ = "";

  private Location location_;

  private String name_ = "";

  private Type type_;

  private ConstantValue value_;

}

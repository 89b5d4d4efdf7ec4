/*
 * Emits a reference to a static field of a class by joining the class name and the field name. C#,
 * Java, JavaScript and Swift use a dot between the class name and targetField's form of the field.
 * Objective-C joins the no-pointer class name and the raw field name with an underscore.
 */
package com.sap.xscript.compiler;

public class GetConstant extends Value
{
 private ClassType fromClass_;
 /**
  * The field name defaults to empty, while fromClass has no default and must be set before any
  * code is emitted.
  */
 private String fieldName_ = "";

 /**
  * C++ reaches a static member through "::" on the no-pointer class name.
  */
 public String cppCode()
 {
  return com.sap.xscript.core.CharBuffer.join3(this.getFromClass().cppNameNoPtr(), "::", targetField(this.getFieldName()));
 }

 public String csCode()
 {
  return com.sap.xscript.core.CharBuffer.join3(this.getFromClass().csName(), ".", targetField(this.getFieldName()));
 }

 public final String getFieldName() { return fieldName_; }

 public final ClassType getFromClass() { return com.sap.xscript.core.CheckProperty.isDefined(this, "fromClass", fromClass_); }

 public String javaCode()
 {
  return com.sap.xscript.core.CharBuffer.join3(this.getFromClass().javaName(), ".", targetField(this.getFieldName()));
 }
 public String jsCode()
 {
  return com.sap.xscript.core.CharBuffer.join3(this.getFromClass().jsName(), ".", targetField(this.getFieldName()));
 }

 /**
  * Objective-C gives the field as a plain symbol, with the no-pointer class name, an underscore
  * and the unmapped field name, so targetField is not applied here.
  */
 public String ocCode()
 {
  return com.sap.xscript.core.CharBuffer.join3(this.getFromClass().ocNameNoPtr(), "_", this.getFieldName());
 }

 public final void setFieldName(String value)
 {
  fieldName_ = value;
 }

 public final void setFromClass(ClassType value)
 {
  fromClass_ = value;
 }

 public String swiftCode()
 {
  return com.sap.xscript.core.CharBuffer.join3(this.getFromClass().swiftName(), ".", targetField(this.getFieldName()));
 }

}

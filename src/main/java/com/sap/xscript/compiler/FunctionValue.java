/*
 * Wraps another value and emits that value's code unchanged in every target language. The wrapped
 * value must be set first, because getValue checks that it is defined.
 */
package com.sap.xscript.compiler;

public class FunctionValue extends MethodValue
{
 private Value value_;

 public String cppCode()
 {
  return this.getValue().cppCode();
 }

 public String csCode()
 {
  return this.getValue().csCode();
 }

 public final Value getValue() { return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_); }

 public String javaCode()
 {
  return this.getValue().javaCode();
 }
 public String jsCode()
 {
  return this.getValue().jsCode();
 }

 public String ocCode()
 {
  return this.getValue().ocCode();
 }

 public final void setValue(Value value)
 {
  value_ = value;
 }

 public String swiftCode()
 {
  return this.getValue().swiftCode();
 }

}

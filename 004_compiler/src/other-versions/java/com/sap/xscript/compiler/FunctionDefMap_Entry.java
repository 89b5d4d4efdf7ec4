/*
 * Holds one string key and its function definition; the key starts empty, and getValue passes the
 * value through a defined-property check before returning it.
 */
package com.sap.xscript.compiler;

class FunctionDefMap_Entry
{
 private String key_ = "";

 private FunctionDef value_;

 public final String getKey() { return key_; }

 public final FunctionDef getValue() { return com.sap.xscript.core.CheckProperty.isDefined(this, "value", value_); }

 public final void setKey(String value)
 {
  key_ = value;
 }

 public final void setValue(FunctionDef value)
 {
  value_ = value;
 }

}

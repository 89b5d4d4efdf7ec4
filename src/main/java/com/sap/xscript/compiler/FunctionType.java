/*
 * Describes a function type as a list of parameter types, a result type and a no-throws flag, and
 * spells that type for each target language. Each name method reads the parameters and result
 * through defined-property checks, so both must be set before any name is requested. C# and Java
 * choose an action form when the result is Type.VOID. Swift adds throws unless no-throws is set,
 * and Objective-C gets a block type.
 */
package com.sap.xscript.compiler;

public class FunctionType extends Type
{
 private TypeList parameters_;
 private Type result_;
 /**
  * Defaults to false, so Swift names include throws until this is set.
  */
 private boolean noThrows_ = false;

 /**
  * C++ holds a function value in a std::function of the result and parameter types: two
  * parameters and a result give std::function<R(A, B)>.
  */
 public String cppName()
 {
  TypeList parameters = this.getParameters();
  com.sap.xscript.core.CharBuffer name = new com.sap.xscript.core.CharBuffer();
  name.append("std::function<");
  name.append(this.getResult().cppName());
  name.add('(');
  String comma = "";
  int type_count = parameters.length();
  for (int type_index = 0; type_index < type_count; type_index++)
  {
   name.append(comma);
   name.append(parameters.get(type_index).cppName());
   comma = ", ";
  }
  name.append(")>");
  return name.toString();
 }

 /**
  * Function types have no separate pointer form in C++, so this gives the same std::function text
  * as cppName.
  */
 public String cppNameNoPtr()
 {
  return cppName();
 }

 public String csName()
 {
  TypeList parameters = this.getParameters();
  Type result = this.getResult();
  com.sap.xscript.core.CharBuffer name = new com.sap.xscript.core.CharBuffer();
  int n = parameters.length();
  // Identity comparison with Type.VOID picks Action over Func. For example, a void result with no
  // parameters gives plain "System.Action", with no angle brackets.
  boolean isAction = result == Type.VOID;
  name.append(isAction ? "System.Action" : "System.Func");
  if ((n != 0) || !isAction)
  {
   name.add('<');
   String comma = "";
   //List_foreach_begin
   int type_count = parameters.length();
   for (int type_index = 0; type_index < type_count; type_index++)
   {
    Type type = parameters.get(type_index);
    //List_foreach_code_begin
    name.append(comma);
    name.append(type.csName());
    comma = ", ";
    //List_foreach_code_end
   }
   //List_foreach_end
   if (!isAction)
   {
    if (n > 0)
    {
     name.append(", ");
    }
    name.append(result.csName());
   }
   name.add('>');
  }
  return name.toString();
 }

 public final boolean getNoThrows() { return noThrows_; }

 public final TypeList getParameters() { return com.sap.xscript.core.CheckProperty.isDefined(this, "parameters", parameters_); }

 public final Type getResult() { return com.sap.xscript.core.CheckProperty.isDefined(this, "result", result_); }

 public boolean isFunction()
 {
  return true;
 }
 public String javaName()
 {
  TypeList parameters = this.getParameters();
  Type result = this.getResult();
  com.sap.xscript.core.CharBuffer name = new com.sap.xscript.core.CharBuffer();
  name.append("com.sap.xscript.core.");
  int n = parameters.length();
  boolean isAction = result == Type.VOID;
  name.append(isAction ? "Action" : "Function");
  // The parameter count is appended to the interface name. Two parameters and result R give
  // com.sap.xscript.core.Function2<A, B, R>, and no parameters with a void result give
  // com.sap.xscript.core.Action0.
  name.append(com.sap.xscript.core.IntFunction.toString(n));
  if ((n != 0) || !isAction)
  {
   name.add('<');
   String comma = "";
   //List_foreach_begin
   int type_count = parameters.length();
   for (int type_index = 0; type_index < type_count; type_index++)
   {
    Type type = parameters.get(type_index);
    //List_foreach_code_begin
    name.append(comma);
    // Generic arguments use the wrapper spelling with nullability annotations, because Java type
    // arguments cannot be primitives.
    name.append(type.javaWrapperWithNullabilityTypeAnnotations());
    comma = ", ";
    //List_foreach_code_end
   }
   //List_foreach_end
   if (!isAction)
   {
    if (n > 0)
    {
     name.append(", ");
    }
    name.append(result.javaWrapperWithNullabilityTypeAnnotations());
   }
   name.add('>');
  }
  return name.toString();
 }
 public String jsName()
 {
  TypeList parameters = this.getParameters();
  Type result = this.getResult();
  com.sap.xscript.core.CharBuffer name = new com.sap.xscript.core.CharBuffer();
  String comma = "";
  name.append("(");
  // Parameters are named p1, p2 and so on from 1, giving for example (p1: A, p2: B) => R.
  int index = 1;
  //List_foreach_begin
  int type_count = parameters.length();
  for (int type_index = 0; type_index < type_count; type_index++)
  {
   Type type = parameters.get(type_index);
   //List_foreach_code_begin
   name.append(comma);
   name.append(com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2("p", com.sap.xscript.core.IntFunction.toString(index)), ": "));
   name.append(type.jsName());
   comma = ", ";
   index++;
   //List_foreach_code_end
  }
  //List_foreach_end
  name.append(") ");
  name.append("=> ");
  name.append(result.jsName());
  return name.toString();
 }

 public String ocName()
 {
  TypeList parameters = this.getParameters();
  Type result = this.getResult();
  com.sap.xscript.core.CharBuffer name = new com.sap.xscript.core.CharBuffer();
  // Builds a block type such as R(^ _Nonnull)(A, B), where each part is a type's variable-type
  // spelling.
  name.append(result.ocVariableType());
  name.append("(^ _Nonnull)(");
  String comma = "";
  //List_foreach_begin
  int type_count = parameters.length();
  for (int type_index = 0; type_index < type_count; type_index++)
  {
   Type type = parameters.get(type_index);
   //List_foreach_code_begin
   name.append(comma);
   name.append(type.ocVariableType());
   comma = ", ";
   //List_foreach_code_end
  }
  //List_foreach_end
  if (parameters.length() == 0)
  {
   name.append("void");
  }
  name.add(')');
  return name.toString();
 }

 public String ocNameNoPtr()
 {
  // Function types have no no-pointer Objective-C spelling; any call throws UndefinedException.
  throw new com.sap.xscript.core.UndefinedException();
 }

 public final void setNoThrows(boolean value)
 {
  noThrows_ = value;
 }

 public final void setParameters(TypeList value)
 {
  parameters_ = value;
 }

 public final void setResult(Type value)
 {
  result_ = value;
 }

 public String swiftName()
 {
  TypeList parameters = this.getParameters();
  Type result = this.getResult();
  com.sap.xscript.core.CharBuffer name = new com.sap.xscript.core.CharBuffer();
  String comma = "";
  name.append("(");
  //List_foreach_begin
  int type_count = parameters.length();
  for (int type_index = 0; type_index < type_count; type_index++)
  {
   Type type = parameters.get(type_index);
   //List_foreach_code_begin
   name.append(comma);
   name.append(type.swiftName());
   comma = ", ";
   //List_foreach_code_end
  }
  //List_foreach_end
  name.append(") ");
  // With the default flag this gives "(A, B) throws -> R"; with no-throws set it gives "(A, B) ->
  // R".
  if (!this.getNoThrows())
  {
   name.append("throws ");
  }
  name.append("-> ");
  name.append(result.swiftName());
  return name.toString();
 }

}

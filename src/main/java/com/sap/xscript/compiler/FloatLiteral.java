/*
 * Float constant in the compiler's value tree that renders its source text for each target
 * language. C++ and Objective-C share one form, C# and Java append "f", JavaScript uses the bare
 * text, and Swift wraps the text in Float(...).
 */
package com.sap.xscript.compiler;

public class FloatLiteral extends ConstantValue
{
  public java.lang.String cppCode()
  {
    java.lang.String text = getText();
    // Example: "123" becomes "123.0f", while "1e2" stays "1e2f".
    if (!com.sap.xscript.core.StringFunction.includes(text,".") && !com.sap.xscript.core.StringFunction.includes(text,"e")) // 123f is not valid but 123.0f and 1e2f are
      text = com.sap.xscript.core.CharBuffer.join2(text,".0");
    return com.sap.xscript.core.CharBuffer.join2(text,"f");
  }

  public java.lang.String csCode()
  {
    return com.sap.xscript.core.CharBuffer.join2(getText(),"f");
  }

  public boolean isNumber()
  {
    return true;
  }

  public java.lang.String javaCode()
  {
    return com.sap.xscript.core.CharBuffer.join2(getText(),"f");
  }

  public java.lang.String jsCode()
  {
    return getText();
  }

  public Value negate()
  {
    java.lang.String text = getText();
    // Prefixing "-" keeps the result a literal and copies this value's context; text that already
    // starts with "-" goes through superNegate instead.
    if (!com.sap.xscript.core.StringFunction.startsWith(text,"-"))
      return withText(com.sap.xscript.core.CharBuffer.join2("-",text)).withContext(this);
    return superNegate();
  }

  public java.lang.String ocCode()
  {
    return cppCode();
  }

  public java.lang.String swiftCode()
  {
    java.lang.String text = getText();
    if (!com.sap.xscript.core.StringFunction.includes(text,".") && !com.sap.xscript.core.StringFunction.includes(text,"e"))
      text = com.sap.xscript.core.CharBuffer.join2(text,".0");
    return com.sap.xscript.core.CharBuffer.join3("Float(",text,")");
  }

  public static FloatLiteral withText(java.lang.String text)
  {
    // Lowercasing turns an exponent written "1E2" into "1e2", so the "e" tests in cppCode and
    // swiftCode see it.
    return _new1(com.sap.xscript.core.StringFunction.toLowerCase(text),Type.FLOAT);
  }

  private static FloatLiteral _new1(java.lang.String text, Type type)
  {
    FloatLiteral x = new FloatLiteral();
    x.setText(text);
    x.setType(type);
    return x;
  }
}

/*
 * Emits a binary constant, kept as literal text, as source code for C++, C#, Java, JavaScript,
 * Objective-C and Swift. C++, C# and Java emit a call that converts the quoted text at run time,
 * JavaScript inlines the bytes, and Objective-C and Swift emit Base16 text that a convert call
 * decodes. Every target except C++ has a fixed form for empty text.
 */
package com.sap.xscript.compiler;

public class BinaryLiteral extends ConstantValue {
  /**
   * The generated C++ code turns the literal text into bytes at run time, an empty text into an
   * empty binary.
   */
  @Override
  public String cppCode() {
    Compiler compiler = getCompiler();
    String quoted = StringLiteral.cppQuoteDouble(getText());
    return com.sap.xscript.core.CharBuffer.join4(compiler.functionClass(Type.STRING).getType().cppNameNoPtr(), "::toBinary(", quoted, ")");
  }


  @Override
  public String csCode() {
    String text = getText();
    // Empty text skips the conversion call and emits a plain empty array.
    if (text.length() == 0)
      return "(new byte[0])";

    Compiler compiler = getCompiler();
    String quoted = StringLiteral.javaQuoteDouble(text);
    // C# spells the method ToBinary and Java toBinary; both are called on the function class that
    // the compiler maps to Type.STRING.
    return com.sap.xscript.core.CharBuffer.join4(compiler.functionClass(Type.STRING).qualifiedTarget(), ".ToBinary(", quoted, ")");
  }


  @Override
  public String javaCode() {
    String text = getText();
    if (text.length() == 0)
      return "(new byte[0])";

    Compiler compiler = getCompiler();
    String quoted = StringLiteral.javaQuoteDouble(text);
    return com.sap.xscript.core.CharBuffer.join4(compiler.functionClass(Type.STRING).qualifiedTarget(), ".toBinary(", quoted, ")");
  }


  @Override
  public String jsCode() {
    String text = getText();
    int n = text.length();
    if (n == 0)
      return "ImmutableBinary.empty";

    com.sap.xscript.core.CharBuffer buffer = new com.sap.xscript.core.CharBuffer();
    for (int i = 0; i < n; ++i) {
      if (i > 0)
        buffer.add(',');

      // Each char is narrowed to a byte, keeping only its low 8 bits, and formatted with
      // ByteFunction.toString between commas.
      buffer.append(com.sap.xscript.core.ByteFunction.toString((byte)(text.charAt(i))));
    }

    return com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2("new Int8Array([", com.sap.xscript.core.ObjectFunction.toString(buffer)), "])");
  }


  @Override
  public String ocCode() {
    String text = getText();
    if (text.length() == 0)
      return "[[NSData alloc] init]";

    Compiler compiler = getCompiler();
    // The text is turned into bytes and Base16 text at compile time, and the Base16Binary core
    // class converts that text back at run time.
    String quoted = StringLiteral.ocQuoteDouble(com.sap.xscript.core.Base16Binary.format(com.sap.xscript.core.StringFunction.toBinary(text)));
    return com.sap.xscript.core.CharBuffer.join5("[", compiler.coreClass("Base16Binary", getLocation()).qualifiedTarget(), " convert:", quoted, "]");
  }


  @Override
  public String swiftCode() {
    String text = getText();
    if (text.length() == 0)
      return "Data()";

    Compiler compiler = getCompiler();
    String quoted = StringLiteral.swiftQuoteDouble(com.sap.xscript.core.Base16Binary.format(com.sap.xscript.core.StringFunction.toBinary(text)));
    return com.sap.xscript.core.CharBuffer.join4(compiler.coreClass("Base16Binary", getLocation()).qualifiedTarget(), ".convert(", quoted, ")");
  }


  public static BinaryLiteral withText(String text) {
    return create(text, Type.BINARY);
  }


  private static BinaryLiteral create(String text, Type type) {
    BinaryLiteral literal = new BinaryLiteral();
    literal.setText(text);
    literal.setType(type);
    return literal;
  }


}

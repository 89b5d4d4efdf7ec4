/*
 * Represents a byte literal from source text and renders that text for each target language.
 * checkMe reports a syntax error when the text is not a valid byte. Each code method wraps the
 * text in a cast or helper suited to its target. negate folds a minus sign into the text. withText
 * builds instances with the type fixed to Type.BYTE.
 */
package com.sap.xscript.compiler;

//! Literal value for a <see langword="byte"/> value.
public class ByteLiteral extends ConstantValue {
  /// <summary>
  /// Tests if the literal text reflects a valid <see langword="byte"/> value,
  /// reporting a syntax error otherwise.
  /// </summary>
  @Override
  public ConstantValue checkMe() {
    // The error is reported, but compilation of this node carries on and the literal is still
    // returned.
    if (!com.sap.xscript.core.NumberParser.isByte(getText())) {
      getCompiler().syntaxError(getCompiler().getErrorMessages().badNumberLiteral(com.sap.xscript.core.CharBuffer.join2("byte ", getText())), getLocation());
    }
    return this;
  }

  @Override
  public String cppCode() {
    return com.sap.xscript.core.CharBuffer.join5("((", Type.BYTE.cppName(), ")", getText(), ")");
  }

  @Override
  public String csCode() {
    // C# output maps negative values into 0..255 by adding 256. For example, -1 becomes 255 and
    // gives "((byte)255)", and -128 becomes 128.
    int v = com.sap.xscript.core.NullableInt.getValue(com.sap.xscript.core.NumberParser.parseInt(getText()));
    if (v < 0) { 
      v += 256; 
    }
    return com.sap.xscript.core.CharBuffer.join2(com.sap.xscript.core.CharBuffer.join2("((byte)", com.sap.xscript.core.IntFunction.toString(v)), ")");
  }
  
  @Override
  public boolean isNumber() {
    return true;
  }
  
  @Override
  public String javaCode() {
    return com.sap.xscript.core.CharBuffer.join2("(byte)", getText());
  }

  @Override
  public String jsCode() {
    return getText();
  }
  @Override
  public Value negate() {
    String text = getText();
    // Text without a leading minus gets one prepended, so "5" becomes a new literal "-5" that
    // keeps this node's context. Text already starting with "-" is handed to superNegate.
    if (!com.sap.xscript.core.StringFunction.startsWith(text, "-")) {
      return ByteLiteral.withText(com.sap.xscript.core.CharBuffer.join2("-", text)).withContext(this);
    } else {
      return superNegate();
    }
  }

  @Override
  public String ocCode() {
    return com.sap.xscript.core.CharBuffer.join3("XS_BYTE(", getText() , ")");
  }

  @Override
  public String swiftCode() {
    // The Swift form goes through swiftAs with Int as the target type.
    return swiftAs("Int", getText());
  }

  public static ByteLiteral withText(String text) {
    return ByteLiteral._new1(text, Type.BYTE);
  }
  private static ByteLiteral _new1(java.lang.String text, Type type) {
    ByteLiteral result = new ByteLiteral();
    result.setText(text);
    result.setType(type);
    return result;
  }
}

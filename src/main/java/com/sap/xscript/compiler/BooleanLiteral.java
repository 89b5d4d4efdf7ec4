package com.sap.xscript.compiler;

/**
 * Emits a true or false constant: every target but Objective-C reuses javaCode's true/false, while
 * Objective-C uses YES/NO; both factories set text, BOOLEAN type and value together.
 */
public class BooleanLiteral extends ConstantValue {
  @Override
  public String cppCode() {
    return javaCode();
  }


  @Override
  public String csCode() {
    return javaCode();
  }


  public final boolean getValue() {
    return value_;
  }

  @Override
  public String javaCode() {
    return getValue() ? "true" : "false";
  }


  @Override
  public String jsCode() {
    return javaCode();
  }


  @Override
  public String ocCode() {
    return getValue() ? "YES" : "NO";
  }


  public final void setValue(boolean value) {
    value_ = value;
  }


  @Override
  public String swiftCode() {
    return javaCode();
  }


  public static BooleanLiteral withText(String text) {
    // The value is the result of StringOperator.equal(text, "true"), while the text is kept as
    // written.
    return create(text, Type.BOOLEAN, com.sap.xscript.core.StringOperator.equal(text, "true"));
  }


  public static BooleanLiteral withValue(boolean value) {
    return create(value ? "true" : "false", Type.BOOLEAN, value);
  }


  private static BooleanLiteral create(String text, Type type, boolean value) {
    BooleanLiteral literal = new BooleanLiteral();
    literal.setText(text);
    literal.setType(type);
    literal.setValue(value);
    return literal;
  }


  /**
   * Stays false until setValue runs.
   */
  private boolean value_ = false;
}

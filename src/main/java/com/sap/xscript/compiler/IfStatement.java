/*
 * Represents an if statement with a required test and true branch and an optional false branch,
 * and writes it as source through a CodeWriter. A false branch that is itself an IfStatement is
 * printed as 'else if' inside a loop rather than by recursion, so a chain of any length comes out
 * flat at one level.
 */
package com.sap.xscript.compiler;

public class IfStatement extends Statement {

  private Value test_;
  private Statement whenTrue_;
  private Statement whenFalse_;
  public final Value getTest() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "test", test_);
  }
  public final Statement getWhenFalse() {
    return whenFalse_;
  }
  public final Statement getWhenTrue() {
    return com.sap.xscript.core.CheckProperty.isDefined(this, "whenTrue", whenTrue_);
  }
  public final void setTest(Value value) {
    test_ = value;
  }
  public final void setWhenFalse(Statement value) {
    whenFalse_ = value;
  }
  public final void setWhenTrue(Statement value) {
    whenTrue_ = value;
  }
  /**
   * Each test is marked to print without its own parentheses before toCode, and the text then goes
   * through optionalParens; for an else-if, swiftTry comes from the nested statement.
   */
  @Override
  public void write(CodeWriter code) {
    String optSpace = optionalSpace();
    getTest().setNoParens(true);
    code.writeln(com.sap.xscript.core.CharBuffer.join4("if", optSpace, swiftTry(), optionalParens(getTest().toCode())));
    getWhenTrue().writeAsBlock(code);

    Statement other = getWhenFalse();
    // Walks the else chain: each nested if prints as 'else if' and continues with its own false
    // branch, and the first other branch prints as 'else' and ends the loop.
    while (other != null) {
      Statement current = other;
      if (current instanceof IfStatement) {
        IfStatement elseIf = (IfStatement)current;
        elseIf.getTest().setNoParens(true);
        code.writeln(com.sap.xscript.core.CharBuffer.join4("else if", optSpace, elseIf.swiftTry(), optionalParens(elseIf.getTest().toCode())));
        elseIf.getWhenTrue().writeAsBlock(code);
        other = elseIf.getWhenFalse();
      }
      else {
        code.writeln("else");
        com.sap.xscript.core.NullableObject.getValue(other).writeAsBlock(code);
        other = null;
      }
    }
  }
}

/*
 * Emits a break statement in each target language. Java, JavaScript and Swift write break followed
 * by the label as mapped by targetLabel. C++, C# and Objective-C write a labelled break as a goto
 * to that label with a break_ prefix. An unlabelled break is written as a bare break in every
 * target.
 */
package com.sap.xscript.compiler;

public class BreakStatement extends Statement {
  /**
   * Null means the break is unlabelled, and any other value selects the labelled form in every
   * writer.
   */
  private String label_;

  /**
   * C++, C# and Objective-C get a labelled break as a goto to a "break_" prefixed target. An
   * unlabelled break stays a plain break.
   */
  public void breakOrGoto(CodeWriter code) {
    String label = this.getLabel(  );
    if (label == null) {
      code.writeln("break;");
    }
    else {
      code.writeln(com.sap.xscript.core.CharBuffer.join3("goto break_", targetLabel(label), ";"));
    }
  }

  public final String getLabel(  ) {
    return label_;
  }

  public final void setLabel(String value) {
    label_ = value;
  }

  @Override
  public void writeCPP(CodeWriter code) {
    breakOrGoto(code);
  }

  @Override
  public void writeCS(CodeWriter code) {
    breakOrGoto(code);
  }

  @Override
  public void writeJS(CodeWriter code) {
    writeJava(code);
  }

  @Override
  public void writeJava(CodeWriter code) {
    String label = this.getLabel(  );
    if (label == null) {
      code.writeln("break;");
    }
    else {
      code.writeln(com.sap.xscript.core.CharBuffer.join3("break ", targetLabel(label), ";"));
    }
  }

  @Override
  public void writeOC(CodeWriter code) {
    breakOrGoto(code);
  }

  @Override
  public void writeSwift(CodeWriter code) {
    writeJava(code);
  }
}

/*
 * Writes a continue statement for each target language. Java, JavaScript and Swift emit continue,
 * followed by the mapped label when one is set. C++, C# and Objective-C share continueOrGoto,
 * which turns a labeled continue into a goto. Both paths pass the stored label through
 * targetLabel.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;

public class ContinueStatement extends Statement {
  
  /**
   * Null means an unlabeled continue; any non-null label, even an empty one, takes the labeled
   * path.
   */
  private String label_;
  
  /**
   * C++, C# and Objective-C write a labeled continue as a goto to "continue_" plus the target
   * label. An unlabeled one is a plain continue.
   */
  public void continueOrGoto(CodeWriter code) {
    String label = getLabel();
    if (label == null) {
      code.writeln("continue;");
    } else {
      code.writeln(CharBuffer.join3("goto continue_", targetLabel(label), ";"));
    }
  }
  
  public final String getLabel() {
    return label_;
  }

  public final void setLabel(String value) {
    label_ = value;
  }
  
  @Override
  public void writeCPP(CodeWriter code) {
    continueOrGoto(code);
  }

  @Override
  public void writeCS(CodeWriter code) {
    continueOrGoto(code);
  }

  @Override
  public void writeJS(CodeWriter code) {
    writeJava(code);
  }

  @Override
  public void writeJava(CodeWriter code) {
    String label = getLabel();
    if (label == null) {
      code.writeln("continue;");
    } else {
      code.writeln(CharBuffer.join3("continue ", targetLabel(label), ";"));
    }
    
  }
  
  @Override
  public void writeOC(CodeWriter code) {
    continueOrGoto(code);
  }

  @Override
  public void writeSwift(CodeWriter code) {
    writeJava(code);
  }
  
}

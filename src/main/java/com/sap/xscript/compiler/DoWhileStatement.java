/*
 * Emits a do-while loop from a body statement and a test value, using the keyword repeat instead
 * of do when Swift is generated.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;

public class DoWhileStatement extends Statement {
private Statement body_;
private Value test_;
public final Statement getBody() {
return com.sap.xscript.core.CheckProperty.isDefined(this, "body", body_);
}
public final Value getTest() {
return com.sap.xscript.core.CheckProperty.isDefined(this, "test", test_);
}
public final void setBody(Statement value) {
body_ = value;
}
public final void setTest(Value value) {
test_ = value;
}
public void write(CodeWriter code) {
String optSpace = this.optionalSpace();
boolean swift = this.getCompiler().getGenerateSwift();
// The test is marked to skip its own parentheses before toCode runs, because optionalParens
// supplies the wrapping in the while line.
this.getTest().setNoParens(true); 
code.writeln(this.loopLabel() + (swift ? "repeat" : "do"));
this.getBody().writeAsBlock(code);
code.writeln(CharBuffer.join5("while", optSpace, this.swiftTry(), this.optionalParens(this.getTest().toCode()), ";"));
}
}

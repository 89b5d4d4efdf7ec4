package com.sap.xscript.compiler;

/**
 * Represent a while statement.
 */
public class WhileStatement extends Statement {
    private Value test_;
    private Statement body_;
    /**
     * Get the body of the loop.
     */
    public final Statement getBody() {
        return com.sap.xscript.core.CheckProperty.isDefined(this, "body", body_);
    }
    /**
     * Get the test for the loop.
     */
    public final Value getTest() {
        return com.sap.xscript.core.CheckProperty.isDefined(this, "test", test_);
    }
    /**
     * Set the body of the loop.
     */
    public final void setBody(Statement value) {
        body_ = value;
    }
    /**
     * Set the test for the loop.
     */
    public final void setTest(Value value) {
        test_ = value;
    }
    /**
     * Write the code of the statement.
     */
    @Override
    public void write(CodeWriter code) {
        final String optSpace = optionalSpace();
        // Must run before toCode on the next line so that the test's code is produced without its
        // own parentheses. Wrapping is left to optionalParens.
        getTest().setNoParens(true);
        // swiftTry() is written between the keyword and the condition.
        code.writeln(com.sap.xscript.core.CharBuffer.join5(loopLabel(), "while", optSpace, swiftTry(), optionalParens(getTest().toCode())));
        getBody().writeAsBlock(code);
    }
}

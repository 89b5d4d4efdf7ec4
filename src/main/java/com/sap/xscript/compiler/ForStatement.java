/*
 * Emits a C-style for loop whose init, test and iteration parts may each be null. Non-Swift output
 * wraps the loop in a block, writes the init statements before the header and leaves the header's
 * init slot empty. It turns the iteration statements into one comma-separated clause by rendering
 * them into a child writer. Swift output lowers the loop to while (true), using a first-pass flag
 * to skip the iteration step on the first pass and a break when the test fails.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;

@SuppressWarnings("unchecked")
public class ForStatement extends Statement
{
    /**
     * Init, test and iteration parts are optional, while the body is read through
     * CheckProperty.isDefined.
     */
    private StatementList initStatements_;
    private Value test_;
    private StatementList iterStatements_;
    private Statement body_;

    public final Statement getBody()
    {
        return CheckProperty.isDefined(this, "body", body_);
    }

    public final StatementList getInitStatements()
    {
        return initStatements_;
    }

    public final StatementList getIterStatements()
    {
        return iterStatements_;
    }

    public final Value getTest()
    {
        return test_;
    }

    public final void setBody(Statement value)
    {
        body_ = value;
    }

    public final void setInitStatements(StatementList value)
    {
        initStatements_ = value;
    }

    public final void setIterStatements(StatementList value)
    {
        iterStatements_ = value;
    }

    public final void setTest(Value value)
    {
        test_ = value;
    }

    @Override
    public void write(CodeWriter code)
    {
        if (this.getCompiler().getGenerateSwift())
        {
            this.writeSwift(code);

            return;
        }

        String optSpace = this.optionalSpace();
        StatementList initStatements = this.getInitStatements();
        Value test = this.getTest();
        StatementList iterStatements = this.getIterStatements();
        // The extra block scopes the init statements, which are written as ordinary statements
        // ahead of the loop header.
        code.begin();

        if (initStatements != null)
            initStatements.writeAll(code);

        // A missing test leaves the condition slot empty, giving a loop with no condition.
        String testCode = test == null ? "" : NullableObject.getValue(test).toCode();
        String iterString = "";

        if (iterStatements != null)
        {
            CodeWriter iterWriter = code.getChild();

            iterStatements.writeAll(iterWriter);
            // Example: child text "i++;\nj--;" becomes "i++, j--;" after replaceAll with a
            // one-space optSpace, and replaceFirst then drops the remaining semicolon, leaving
            // "i++, j--".
            iterString = StringFunction.replaceFirst(
                StringFunction.replaceAll(StringFunction.trim(iterWriter.getCode()), ";\n", CharBuffer.join2(",", optSpace)),
                ";", "");
        }

        // The header always begins with an empty init slot, because the init statements were
        // already written above.
        code.writeln(CharBuffer.join4(this.loopLabel(), "for", optSpace, this.optionalParens(
            CharBuffer.join6(";", optSpace, testCode, ";", optSpace, iterString))));

        this.getBody().writeAsBlock(code);
        code.end();
    }

    @Override
    public void writeSwift(CodeWriter code)
    {
        Location location = this.getLocation();
        StatementList initStatements = this.getInitStatements();
        Value test = this.getTest();
        StatementList iterStatements = this.getIterStatements();

        this.swiftDo(code);
        code.begin();
        if (initStatements != null)
            initStatements.writeAll(code);

        String firstVar = CharBuffer.join2("first_", IntFunction.toString(location.getLine()));

        if (iterStatements != null)
            code.writeln(CharBuffer.join3("var ", firstVar, " = true;"));

        code.writeln(CharBuffer.join2(this.loopLabel(), "while (true)"));
        code.begin();

        // On the first pass the flag is cleared instead of running the iteration statements. Every
        // later pass runs them before the test, matching the order of a for loop.
        if (iterStatements != null)
        {
            code.writeln(CharBuffer.join2("if ", firstVar));
            code.begin();
            code.writeln(CharBuffer.join2(firstVar, " = false;"));
            code.end();
            code.writeln("else");
            code.begin();
            iterStatements.writeAll(code);
            code.end();
        }

        if (test != null)
        {
            // Parentheses are suppressed because the test is already wrapped in "!( )".
            test.setNoParens(true);
            code.writeln(CharBuffer.join3("if !(", test.toCode(), ") { break }"));
        }

        this.getBody().writeNoBlock(code);
        code.end();
        code.end();
    }
}

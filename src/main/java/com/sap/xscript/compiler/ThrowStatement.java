/*
 * Emits a throw statement in each target language from one stored value expression. C++ and Java
 * reuse the JavaScript form, C# turns a throw of the just-caught exception into a bare rethrow,
 * and Swift picks one of three shapes: a fatal class value is raised through throwVoid or throwAny
 * followed by a return, a noThrows statement inside a noThrows caller is wrapped in
 * UnexpectedException, and anything else becomes a plain throw with the statement's try prefix.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;

public class ThrowStatement extends Statement {

    public ThrowStatement()
    {
        super();
    }

    /**
     * The thrown expression; its getter passes through CheckProperty.isDefined before any writer
     * uses it.
     */
    private Value value_;
    public final Value getValue() {
        return CheckProperty.isDefined(this, "value", value_);
    }
    public final void setValue(Value value) {
        value_ = value;
    }

    /**
     * Java, JavaScript and C++ use the same throw syntax.
     */
    public void writeCPP(CodeWriter code)
    {
        writeJS(code);
    }

    public void writeCS(CodeWriter code)
    {
        String exCode = getValue().toCode();

        // The test compares the generated code text with the compiler's last caught exception, so
        // throw e inside a catch of e takes this branch while throw other does not.
        if (NullableString.hasValue(getCompiler().getLastCaught(), exCode))
        {
            // Rethrowing the exception that was just caught.

            String ignore = getCompiler().coreClass("Ignore", Compiler.INTERNAL_LOCATION).qualifiedTarget();

            code.writeln(CharBuffer.join4(ignore, ".ValueOf_any(", exCode, ");"));
            // A bare throw in C# rethrows the current exception and keeps its original stack
            // trace.
            code.writeln("throw;");
        }
        else
        {
            code.writeln(CharBuffer.join3("throw ", exCode, ";"));
        }
    }

    public void writeJS(CodeWriter code)
    {
        code.writeln(CharBuffer.join3("throw ", getValue().toCode(), ";"));
    }

    public void writeJava(CodeWriter code)
    {
        writeJS(code);
    }

    public void writeOC(CodeWriter code)
    {
        code.writeln(CharBuffer.join3("@throw ", getValue().toCode(), ";"));
    }

    public void writeSwift(CodeWriter code)
    {
        Compiler compiler = this.getCompiler();

        Value value = getValue();
        Type type = value.getType();
        String vc = value.swiftCode();

        // Every nested check must pass for the fatal path; if the definition, writing method or
        // function is absent, control falls through to the noThrows or plain throw code below.
        if (type.isClass()) {
            ClassType classType = type.classType();

            if (classType.isFatal()) {
                ClassDef cls = classType.getDefinition();

                if (cls != null) {
                    MethodWriter mw = compiler.getWritingMethod();

                    if (mw != null) {
                        FunctionDef f = mw.getDefinition();

                        if (f != null) {
                            Type rt = f.getType();

                            if (rt == Type.VOID) {
                                code.writeln(CharBuffer.join2(vc, ".throwVoid();"));
                                code.writeln("return;");
                            }
                            else {
                                String asReturn = "";

                                // Non-object return types need a forced cast of the Any result,
                                // taken from the Swift name before its last question mark, so a
                                // return type named Int? is cast as! Int.
                                if (!rt.isObject()) {
                                    asReturn = CharBuffer.join2(" as! ", StringFunction.beforeLast(rt.swiftName(), "?"));
                                }

                                code.writeln(CharBuffer.join5("return (", vc, ".throwAny()", asReturn, ");"));
                            }

                            return;
                        }
                    }
                }
            }
        }

        // Taken only when both the calling context and this statement are noThrows; if the
        // enclosing function cannot be found, a warning is issued and the plain throw below is
        // still written.
        if (compiler.getNoThrowsCaller() && this.getNoThrows()) {

            // Wrap the error in an UnexpectedException

            MethodWriter mw = compiler.getWritingMethod();

            if (mw != null) {

                FunctionDef f = mw.getDefinition();

                if (f != null) {

                    Type rt = f.getType();

                    if (rt == Type.VOID) {
                        code.writeln(CharBuffer.join3("UnexpectedException.withCause(", vc, ").throwVoid();"));
                        code.writeln("return;");
                    }
                    else {
                        // Unlike the fatal path, this cast uses notNullable and is applied to
                        // every non-void return type, object types included.
                        code.writeln(CharBuffer.join5("return (UnexpectedException.withCause(", vc, ").throwAny() as! ", rt.notNullable().swiftName(), ");"));
                    }

                    return;
                }
            }

            compiler.warning("Cannot generate Swift code to throw unexpected exception!", this.getLocation());
        }

        code.writeln(CharBuffer.join4("throw ", this.swiftTry(), vc, ";"));
    }
}

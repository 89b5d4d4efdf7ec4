/*
 * Writes an empty statement, emitting a call on Swift output and a bare semicolon otherwise.
 */
package com.sap.xscript.compiler;

public class EmptyStatement extends Statement
{
    @Override
    public void write(CodeWriter code)
    {
        boolean swift = getCompiler().getGenerateSwift();
        if (swift)
            code.writeln("Ignore.valueOf_any(nil);");
        else
            code.writeln(";");
    }
}

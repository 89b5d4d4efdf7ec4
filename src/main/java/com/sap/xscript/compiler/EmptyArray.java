/*
 * Value whose code generation reports a continuable empty-list type error at its location and
 * returns placeholder text.
 */
package com.sap.xscript.compiler;

public class EmptyArray extends Value
{
    @Override
    public String toCode()
    {
        Compiler compiler = getCompiler();
        Location location = getLocation();
        compiler.typeErrorCanContinue(getCompiler().getErrorMessages().emptyList(), location);
        return "???EmptyArray???";
    }
}

/*
 * Holds per-scope compiler state: a field map of constants, the declared locals as a list, a map
 * of variables, and a flag named allowThis. A new frame starts with empty collections and the flag
 * false, and each part can be replaced through its setter.
 */
package com.sap.xscript.compiler;

public class Frame
{
    private FieldMap constants_ = new FieldMap();
    private LocalVariableList declared_ = new LocalVariableList();
    private LocalVariableMap variables_ = new LocalVariableMap();
    private boolean allowThis_ = false;

    public final boolean getAllowThis()
    {
        return allowThis_;
    }

    public final FieldMap getConstants()
    {
        return constants_;
    }

    public final LocalVariableList getDeclared()
    {
        return declared_;
    }

    public final LocalVariableMap getVariables()
    {
        return variables_;
    }

    public final void setAllowThis(boolean value)
    {
        allowThis_ = value;
    }

    public final void setConstants(FieldMap value)
    {
        constants_ = value;
    }

    public final void setDeclared(LocalVariableList value)
    {
        declared_ = value;
    }

    public final void setVariables(LocalVariableMap value)
    {
        variables_ = value;
    }
}

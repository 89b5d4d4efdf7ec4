package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

/**
 * Each target reads the enum's value its own way. Java uses value(), JavaScript and Objective-C
 * use .value, Swift uses .rawValue, and C++ and C# cast to the type (C++ calls value() on a
 * string enum).
 */
public class EnumToValue extends Value
{
    @Override
    public String cppCode()
    {
        if (getType() == Type.STRING)
            return CharBuffer.join2(getValue().cppCode(), "->value()");
        return getValue().simpleCast(getType()).cppCode();
    }

    @Override
    public String csCode()
    {
        return getValue().simpleCast(getType()).csCode();
    }

    public final Value getValue()
    {
        return CheckProperty.isDefined(this, "value", value_);
    }

    @Override
    public String javaCode()
    {
        return CharBuffer.join2(getValue().javaCode(), ".value()");
    }

    @Override
    public String jsCode()
    {
        return CharBuffer.join2(getValue().jsCode(), ".value");
    }

    @Override
    public String ocCode()
    {
        return CharBuffer.join2(getValue().ocCode(), ".value");
    }

    public final void setValue(Value value)
    {
        value_ = value;
    }

    @Override
    public String swiftCode()
    {
        String vc = getValue().swiftCode();
        return CharBuffer.join2(vc, ".rawValue");
    }

    private Value value_;
}

/*
 * Renders a wrapped value as Swift by appending rawValue to its Swift code, using optional
 * chaining when this node's own type is nullable.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;

public class EnumToBase extends Value
{
    public final Value getValue()
    {
        return CheckProperty.isDefined(this, "value", value_);
    }

    public final void setValue(Value value)
    {
        value_ = value;
    }

    /**
     * A nullable type needs optional chaining, giving "x?.rawValue" instead of "x.rawValue".
     */
    @Override
    public String swiftCode()
    {
        Value value = getValue();
        // Nullability is read from this node's type, not from the wrapped value's type.
        Type type = getType();
        String vc = value.swiftCode();
        return CharBuffer.join2(vc, type.isNullable() ? "?.rawValue" : ".rawValue");
    }

    private Value value_;
}

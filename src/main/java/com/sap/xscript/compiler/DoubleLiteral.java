/*
 * Numeric literal of type double that turns its lowercased text into source for each target
 * language, adding whatever each target needs to read the text as a double.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;

public class DoubleLiteral extends ConstantValue
{
    @Override
    public String cppCode()
    {
        // Text without a point or exponent gets ".0": "3" becomes "3.0", while "2.5" and "1e5"
        // pass through; the lowercasing in withText makes the "e" test also catch an upper-case
        // exponent.
        String text = getText();
        if (StringFunction.includes(text, ".") || StringFunction.includes(text, "e"))
            return text;
        else
            return CharBuffer.join2(text, ".0");
    }

    @Override
    public String csCode()
    {
        return CharBuffer.join2(getText(), "d");
    }

    @Override
    public boolean isNumber()
    {
        return true;
    }

    @Override
    public String javaCode()
    {
        return CharBuffer.join2(getText(), "d");
    }

    @Override
    public String jsCode()
    {
        return getText();
    }

    @Override
    public Value negate()
    {
        // Prefixes a minus sign to build a new literal carrying this one's context, so "2.5"
        // becomes "-2.5"; text that already starts with a minus goes to superNegate instead of
        // becoming "--2.5".
        String text = getText();
        if (!StringFunction.startsWith(text, "-"))
            return withText(CharBuffer.join2("-", text)).withContext(this);
        return superNegate();
    }

    @Override
    public String ocCode()
    {
        return cppCode();
    }

    @Override
    public String swiftCode()
    {
        String text = getText();
        if (!StringFunction.includes(text, ".") && !StringFunction.includes(text, "e"))
            text = CharBuffer.join2(text, ".0");
        return swiftAs("Double", text);
    }

    public static DoubleLiteral withText(String text)
    {
        return create(StringFunction.toLowerCase(text), Type.DOUBLE);
    }

    private static DoubleLiteral create(String text, Type type)
    {
        DoubleLiteral x = new DoubleLiteral();
        x.setText(text);
        x.setType(type);
        return x;
    }
}

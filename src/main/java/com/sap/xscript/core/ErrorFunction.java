/*
 * Static helpers for nullable RuntimeException values that compare exceptions by their string
 * form, with null written as "null". getValue throws NullValueException on null, while withValue
 * and nullValue pass values and null through.
 */
package com.sap.xscript.core;

public abstract class ErrorFunction
{
    public static boolean equal(RuntimeException left, RuntimeException right)
    {
        // Two nulls are equal here, since both render as "null".
        return StringOperator.equal(toString(left), toString(right));
    }

    public static RuntimeException getValue(RuntimeException value)
    {
        if (value == null)
            throw new NullValueException();
        return value;
    }

    public static boolean hasValue(RuntimeException left, RuntimeException right)
    {
        // Unlike equal, a null left operand gives false even when right is also null.
        return left != null && StringOperator.equal(toString(left), toString(right));
    }

    public static boolean isNull(RuntimeException value)
    {
        return value == null;
    }

    public static boolean notEqual(RuntimeException left, RuntimeException right)
    {
        return StringOperator.notEqual(toString(left), toString(right));
    }

    public static boolean notNull(RuntimeException value)
    {
        return value != null;
    }

    public static RuntimeException nullValue()
    {
        return null;
    }

    public static String toString(RuntimeException value)
    {
        return value != null ? ObjectFunction.toString(value) : "null";
    }

    public static RuntimeException withValue(RuntimeException value)
    {
        return value;
    }
}

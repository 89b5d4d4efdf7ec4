/*
 * Builds format errors as fatal exceptions. badFormat joins a type name and an optional value, and
 * every factory funnels into create, which passes the message to the constructor and also calls
 * setMessage with it.
 */
package com.sap.xscript.compiler;

class FormatException extends FatalException
{
    protected FormatException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public FormatException()
    {
    }

    public static FormatException badFormat(String type)
    {
        return FormatException.badFormat(type, null);
    }

    public static FormatException badFormat(String type, String value)
    {
        // Example: badFormat("date", "x") gives the message "date: x", and a null value leaves
        // just "date".
        String message = type;

        if (value != null)
            message += (": " + value);

        return FormatException.withMessage(message);
    }

    public static FormatException withMessage(String message)
    {
        return FormatException.create(message);
    }

    private static FormatException create(String message)
    {
        FormatException x = new FormatException(message, null);
        x.setMessage(message);
        return x;
    }
}
